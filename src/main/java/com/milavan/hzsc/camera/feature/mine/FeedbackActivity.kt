/*
 * Runs a feedback form where the user picks a feedback type and a contact channel from dropdown
 * popups, types a description, attaches up to five screenshots and submits. The chosen type code,
 * the contact index and the picked image URIs are held in fields of the activity. The popups write
 * those fields through callbacks, and refreshImages rebuilds the screenshot grid from imageUris
 * after every add or remove. submitFeedback checks the fields in order, builds a Feedback and
 * hands it to the view model, and handleFeedbackResult then closes the screen.
 */
package com.milavan.hzsc.camera.feature.mine

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jakewharton.rxbinding.view.RxView
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.bean.Feedback
import com.milavan.hzsc.camera.feature.base.QTBaseVMActivity
import com.milavan.hzsc.camera.model.FeedbackViewModel
import com.milavan.hzsc.camera.utils.StatusBarUtils
import common.lib.base.core.utils.DeviceIdUtils
import common.lib.base.core.utils.SpStore
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import common.util.AppInfo
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class FeedbackActivity : QTBaseVMActivity<FeedbackViewModel>() {
    override fun setLayoutId(): Int = R.layout.activity_feedback

    /**
     * Sets up the labels, the default type and contact texts, and every listener. The default
     * texts come from index 0 of each list, which matches the starting values feedbackType 3 and
     * contactType 0.
     */
    override fun initV(savedInstanceState: Bundle?) {
        AppInfo.put("isDisplayNative",true)

        StatusBarUtils.setTopPadding(this, findViewById<RelativeLayout>(R.id.rl_top))
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        setRedLabel(findViewById(R.id.tv_type_label), "*反馈类型")
        setRedLabel(findViewById(R.id.tv_desc_label), "*问题描述")
        updateImageLabel()
        setRedLabel(findViewById(R.id.tv_contact_label), "*联系方式")

        findViewById<TextView>(R.id.tv_feedback_type).text = feedbackTypes[0].first
        findViewById<TextView>(R.id.tv_contact_type).text = contactTypes[0]
        updateContactHint()

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener { showServiceDialog() }

        // throttleFirst ignores repeat taps within two seconds of the first one. Any popup still
        // open is dismissed before the new one is stored in typePopup.
        RxView.clicks(findViewById<LinearLayout>(R.id.ll_feedback_type)).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            typePopup?.dismiss()

            // Maps the stored type code back to its row and falls back to row 0 when no code
            // matches; for example, feedbackType 99 selects row 3.
            val selected = feedbackTypes.indexOfFirst { it.second == feedbackType }.let { if (it >= 0) it else 0 }
            typePopup =
                showOptionPopup(findViewById<LinearLayout>(R.id.ll_feedback_type), feedbackTypes.map { it.first }, selected) { which ->
                    feedbackType = feedbackTypes[which].second
                    findViewById<TextView>(R.id.tv_feedback_type).text = feedbackTypes[which].first
                }
        }

        RxView.clicks(findViewById<LinearLayout>(R.id.ll_contact_type)).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            contactPopup?.dismiss()
            // contactType is itself the row index, so it is passed straight in as the selected
            // row. Choosing a row also clears the contact field through updateContactHint.
            contactPopup =
                showOptionPopup(findViewById<LinearLayout>(R.id.ll_contact_type), contactTypes, contactType) { which ->
                    contactType = which
                    updateContactHint()
                    findViewById<TextView>(R.id.tv_contact_type).text = contactTypes[which]
                }
        }

        RxView.clicks(findViewById<ImageView>(R.id.iv_feedback_add)).throttleFirst(2, TimeUnit.SECONDS).subscribe { pickImage() }

        findViewById<EditText>(R.id.et_idea).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // The limit toast shows on every change while the text is 200 characters or longer,
            // not just once when that length is first reached.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if ((s?.length ?: 0) >= 200) AppInfo.showToast("已达到最大输入限制")
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        findViewById<TextView>(R.id.tv_commit).setOnClickListener { submitFeedback() }
    }

    var typePopup: PopupWindow? = null
    var contactPopup: PopupWindow? = null
    /**
     * Index into contactTypes: 0 email, 1 phone, 2 WeChat, 3 QQ. submitFeedback and
     * updateContactHint both rely on this order.
     */
    var contactType = 0
    var serviceDialog: Dialog? = null
    /**
     * Holds a type code, not a list index; its values come from the second element of each
     * feedbackTypes pair.
     */
    var feedbackType = 3
    /**
     * Picked screenshots in display order, capped at five by pickImage and onActivityResult. The
     * grid is always rebuilt from this list.
     */
    private val imageUris = mutableListOf<Uri>()

    val feedbackTypes = listOf(
        Pair("页面闪退", 3),
        Pair("功能故障", 2),
        Pair("优化建议", 1),
        Pair("其他反馈", 99)
    )

    val contactTypes = listOf("邮箱", "手机号", "微信", "QQ")

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // 1001 is the request code pickImage uses. A cancelled pick, or a result without data,
        // adds nothing.
        if (requestCode == 1001 && resultCode == RESULT_OK) {


            val uri = data?.data ?: return
            // The cap is checked here as well as in pickImage, so the list never grows past five.
            if (imageUris.size >= 5) return
            imageUris.add(uri)
            refreshImages()
        }
    }

    override fun onDestroy() {
        // Popups and the service dialog still showing are closed before the window goes away.
        typePopup?.dismiss()
        contactPopup?.dismiss()
        serviceDialog?.dismiss()
        super.onDestroy()
    }

    override fun onPause() {
        AppInfo.put("isFirst", true)
        AppInfo.put("isFirst1", true)
        super.onPause()
    }

    override fun initD() {}

    /**
     * Each check returns right after its toast, so only the first failing rule is reported:
     * description, then screenshot, then contact, then format.
     */
    private fun submitFeedback() {
        val desc = findViewById<EditText>(R.id.et_idea).text?.toString()?.trim().orEmpty()
        val contact = findViewById<EditText>(R.id.et_phone).text?.toString()?.trim().orEmpty()

        if (desc.isEmpty()) {
            AppInfo.showToast("请填写问题描述")
            return
        }
        if (imageUris.isEmpty()) {
            AppInfo.showToast("请上传问题截图")
            return
        }
        if (contact.isEmpty()) {
            AppInfo.showToast("请填写联系方式")
            return
        }

        // A phone number must be 11 digits, start with 1, and have a second digit from 3 to 9;
        // 13812345678 passes and 12812345678 fails.
        if (contactType == 1) {
            val phoneOk = try {
                Pattern.compile("^1[3-9]\\d{9}$").matcher(contact).matches()
            } catch (ex: Exception) {
                false
            }
            if (!phoneOk) {
                AppInfo.showToast("请输入正确的手机号码")
                return
            }
        }

        // An email only has to contain '@'. WeChat and QQ entries are accepted as long as they are
        // not empty.
        if (contactType == 0 && !contact.contains("@")) {
            AppInfo.showToast("请输入正确的邮箱")
            return
        }

        val vos = Feedback().apply {
            appSource = "ymxj"
            appVersion = AppInfo.appVersionName()
            // Cached device id, else the one stored in the "Utils" preferences, else a newly created one
            deviceId = DeviceIdUtils.udid ?: synchronized(DeviceIdUtils::class.java) {
                DeviceIdUtils.udid ?: run {
                    val storedId = SpStore.getInstance("Utils").sharedPreferences.getString("KEY_UDID", null)
                    if (storedId != null) {
                        DeviceIdUtils.udid = storedId
                        DeviceIdUtils.udid
                    } else {
                        DeviceIdUtils.createUdid("")
                    }
                }
            }
            content = desc
            // Prefixes the channel name to the entry; for example, contactType 1 with 13812345678
            // gives "手机号:13812345678".
            contactInformation = "${contactTypes[contactType]}:$contact"
            feedbackType = this@FeedbackActivity.feedbackType
        }

        mViewModel.submit(vos)
    }

    private fun showServiceDialog() {
        // One Dialog is reused across taps, but its content view and click listeners are set again
        // each time it is shown.
        val dialog = serviceDialog ?: Dialog(this, R.style.serviceDialog).also { serviceDialog = it }
        dialog.setContentView(R.layout.dialog_service_b)

        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dismissServiceDialog() }
        serviceDialog!!.findViewById<View>(R.id.ll_copy_qq).setOnClickListener { copyQqNumber() }
        serviceDialog?.setCanceledOnTouchOutside(true)
        serviceDialog?.show()
    }

    private fun dismissServiceDialog() {
        serviceDialog?.dismiss()
    }

    /**
     * Puts a fixed QQ number on the clipboard and confirms with a toast that uses the application
     * context.
     */
    private fun copyQqNumber() {
        val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("Label", "123456789")
        cm.setPrimaryClip(clipData)
        Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
    }

    /**
     * Indices stay correct because refreshImages rebuilds every tile, along with its captured
     * index, after each removal.
     */
    private fun onRemoveImageClick(index: Int) {
        imageUris.removeAt(index)
        refreshImages()
    }

    private fun refreshImages() {
        // Clears the grid first so tiles never pile up. Each picked URI then gets a 72dp tile with
        // 8dp rounded corners and a delete button bound to its index.
        findViewById<GridLayout>(R.id.fl_feedback_images).removeAllViews()
        imageUris.forEachIndexed { index, uri ->
            val itemView = LayoutInflater.from(this).inflate(
                R.layout.item_feedback_image,
                findViewById<GridLayout>(R.id.fl_feedback_images),
                false
            )
            val iv = itemView.findViewById<ImageView>(R.id.iv_image)
            Glide.with(this).load(uri).apply(
                RequestOptions.bitmapTransform(
                    RoundedCornersTransformation(dpToPx(8), 0, RoundedCornersTransformation.CornerType.ALL)
                )
            ).into(iv)
            itemView.findViewById<View>(R.id.iv_delete).setOnClickListener { onRemoveImageClick(index) }

            val lp = GridLayout.LayoutParams().apply {
                width = dpToPx(72)
                height = dpToPx(72)
                setMargins(0, 0, dpToPx(8), dpToPx(8))
            }
            findViewById<GridLayout>(R.id.fl_feedback_images).addView(itemView, lp)
        }

        // The add tile is appended after the images only while fewer than five are picked, so at
        // five the grid shows just the images.
        if (imageUris.size < 5) {
            val addView = ImageView(this).apply {
                setImageResource(R.drawable.us_choose_picture)
                scaleType = ImageView.ScaleType.FIT_XY
                setOnClickListener { pickImage() }
            }
            val lp = GridLayout.LayoutParams().apply {
                width = dpToPx(72)
                height = dpToPx(72)
                setMargins(0, 0, dpToPx(8), dpToPx(8))
            }
            findViewById<GridLayout>(R.id.fl_feedback_images).addView(addView, lp)
        }

        // Keeps the count label in step with the list; for example, three images show 3/5.
        updateImageLabel()
    }

    private fun pickImage() {
        if (imageUris.size >= 5) {
            AppInfo.showToast("最多上传5张截图")
            return
        }
        // Opens the gallery picker for a single image; the result arrives in onActivityResult
        // under 1001.
        startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1001)
    }

    /**
     * Colours only the first character, the leading asterisk, so text must not be empty.
     */
    private fun setRedLabel(view: TextView, text: String) {
        val spannable = SpannableString(text)
        spannable.setSpan(ForegroundColorSpan(Color.parseColor("#FF4D4F")), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.text = spannable
    }

    private fun updateImageLabel() {
        val raw = "*问题截图 ${imageUris.size}/5"
        val spannable = SpannableString(raw)
        spannable.setSpan(ForegroundColorSpan(Color.parseColor("#FF4D4F")), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_image_label).text = spannable
    }

    /**
     * Sets the hint and keyboard for the chosen channel and empties the field, so a value typed
     * for one channel is not carried over to another. WeChat and email both use a plain text
     * keyboard.
     */
    fun updateContactHint() {
        findViewById<EditText>(R.id.et_phone).hint = when (contactType) {
            1 -> "请填写手机号"
            2 -> "请填写微信号"
            3 -> "请填写QQ号"
            else -> "请填写邮箱"
        }
        findViewById<EditText>(R.id.et_phone).inputType = when (contactType) {
            1 -> InputType.TYPE_CLASS_PHONE
            3 -> InputType.TYPE_CLASS_NUMBER
            else -> InputType.TYPE_CLASS_TEXT
        }
        findViewById<EditText>(R.id.et_phone).setText("")
    }

    /**
     * Rounds to the nearest pixel; at density 2.75, 72dp gives 198.5, which becomes 198.
     */
    private fun dpToPx(dp: Int): Int {
        return (dp * resources.displayMetrics.density + 0.5f).toInt()
    }

    private fun showOptionPopup(
        anchor: View,
        options: List<String>,
        selectedIndex: Int,
        onSelect: (Int) -> Unit
    ): PopupWindow {
        val root = LayoutInflater.from(this).inflate(R.layout.popup_options_container, null)
        val container = root.findViewById<LinearLayout>(R.id.ll_options)
        container.removeAllViews()

        // A throwaway TextView's paint at 14sp measures the widest option. Every row then gets
        // that same text width, so the check marks line up.
        val paint = TextView(this).paint
        paint.textSize = resources.displayMetrics.scaledDensity * 14f
        val textWidth = options.maxOf { paint.measureText(it).toInt() }

        options.forEachIndexed { index, text ->
            val item = LayoutInflater.from(this).inflate(R.layout.popup_options_item, container, false)
            val tv = item.findViewById<TextView>(R.id.tv_content)
            tv.text = text
            tv.width = textWidth
            item.findViewById<ImageView>(R.id.iv_check).visibility = if (index == selectedIndex) View.VISIBLE else View.INVISIBLE
            // The click does not know which popup owns it, so after the callback both typePopup
            // and contactPopup are dismissed.
            item.setOnClickListener {
                onSelect(index)
                typePopup?.dismiss()
                contactPopup?.dismiss()
            }
            container.addView(item)
        }

        // The fourth argument makes the popup focusable. Together with the transparent background
        // and outside touch, this lets a tap outside close it.
        val popup = PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            isOutsideTouchable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            elevation = 0f
        }

        // The view is measured unconstrained before showing, because measuredWidth stays 0 until a
        // measure pass. The x offset right-aligns the popup with the anchor; for example, a 300px
        // anchor and a 180px popup give 120px.
        root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val xoff = anchor.width - root.measuredWidth
        popup.showAsDropDown(anchor, xoff, 2)

        return popup
    }

    companion object {
        // The server took the feedback (code 200): thank the user and close the form.
        @JvmStatic
        fun handleFeedbackResult(activity: FeedbackActivity, result: String?) {
            AppInfo.showToast("提交成功，感谢您的反馈")
            activity.finish()
        }
    }
}
