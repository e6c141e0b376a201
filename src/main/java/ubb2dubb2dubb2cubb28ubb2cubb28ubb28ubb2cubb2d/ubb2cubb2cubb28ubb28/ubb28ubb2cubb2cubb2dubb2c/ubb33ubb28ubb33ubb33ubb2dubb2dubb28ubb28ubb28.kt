package ubb2dubb2dubb2cubb28ubb2cubb28ubb28ubb2cubb2d.ubb2cubb2cubb28ubb28.ubb28ubb2cubb2cubb2dubb2c

import android.content.Context
import androidx.core.content.ContextCompat

// The obfuscated name the permission util imports for ContextCompat.checkSelfPermission.
object ubb33ubb28ubb33ubb33ubb2dubb2dubb28ubb28ubb28 {
    @JvmStatic
    fun 묳묨묳묳묭묭묨묨묨(context: Context, permission: String): Int = ContextCompat.checkSelfPermission(context, permission)
}
