// Stand-in for RxPermissions 2 (com.github.tbruyelle:rxpermissions, not served on Maven Central):
// the result of one permission request.
package com.tbruyelle.rxpermissions2

class Permission @JvmOverloads constructor(
    @JvmField val name: String,
    @JvmField val granted: Boolean,
    @JvmField val shouldShowRequestPermissionRationale: Boolean = false
) {
    override fun toString() = "Permission{name='$name', granted=$granted}"
}
