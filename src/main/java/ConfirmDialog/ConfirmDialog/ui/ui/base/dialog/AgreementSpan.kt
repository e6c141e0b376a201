package ConfirmDialog.ConfirmDialog.ui.ui.base.dialog

/** The user-agreement link of the consent dialog: PrivacyPolicySpan with the agreement's page. */
@Suppress("FunctionName")
fun AgreementSpan(mDialog: AgreementDialog, color: Int) = PrivacyPolicySpan(mDialog, color, "user_agreement", "用户服务协议")
