package ubb28ubb2cubb2cubb2dubb2c.ubb33ubb28ubb33ubb33ubb2dubb2dubb28ubb28ubb28

// The obfuscated import name of the coroutine scope the UI blocks run in.
typealias ubb2cubb2cubb28ubb28ubb28ubb33ubb2c = kotlinx.coroutines.CoroutineScope
