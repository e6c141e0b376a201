/*
 * Runtime exception whose message property returns errorMessage, which callers can reassign.
 */
package ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.network

class ApiException(code: Int, message: String) : RuntimeException() {
    var errorMessage: String = message
    override val message: String
        get() = errorMessage
}
