package ubb2dubb2dubb2cubb28ubb2cubb28ubb28ubb2cubb2d.ubb28ubb2dubb2cubb28ubb28ubb2cubb33ubb28

// Obfuscated name of the library class GetFeedbackBlock writes the result through (androidx MutableLiveData).
typealias ubb28ubb2cubb28ubb33ubb28ubb2dubb2dubb33ubb2c<T> = androidx.lifecycle.MutableLiveData<T>
