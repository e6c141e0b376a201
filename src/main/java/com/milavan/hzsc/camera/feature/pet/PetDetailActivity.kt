/*
 * Shows one pet's details. initV sets up the top bar and puts the petName extra in the title.
 * initD starts loadPetDetail in the lifecycle scope and passes this activity to it. showDetail
 * copies a ResultPet into the screen's views and takes the activity as a parameter, so it can fill
 * the screen from outside the class once a result exists.
 */
package com.milavan.hzsc.camera.feature.pet

import android.os.Bundle
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import camera.app.pet.feature.detail.ui.loadPetDetail
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.bean.ResultPet
import com.milavan.hzsc.camera.feature.base.QTBaseActivity
import com.milavan.hzsc.camera.utils.StatusBarUtils
import common.util.AppInfo
import kotlinx.coroutines.launch

/**
 * Pet detail: started by the pet list with the "petName" extra, asks the pet service for that
 * name and shows the answer.
 */
class PetDetailActivity : QTBaseActivity() {

    /** The pet name the detail loader queries. */
    val petName: String by lazy { intent.getStringExtra("petName") ?: "" }

    override fun setLayoutId(): Int = R.layout.activity_pet_detail

    override fun initV(savedInstanceState: Bundle?) {
        // Pads the top bar by the status bar height so it is not drawn underneath it.
        StatusBarUtils.setTopPadding(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // If the extra is missing, the title is empty because petName falls back to an empty
        // string.
        findViewById<TextView>(R.id.tv_title).text = petName
    }

    override fun initD() {
        // lifecycleScope cancels the load when the activity is destroyed, so it cannot outlive the
        // screen.
        lifecycleScope.launch { loadPetDetail(this@PetDetailActivity) }
    }

    companion object {
        fun showDetail(activity: PetDetailActivity, result: ResultPet) {
            with(activity) {
                // The picture view gets 160dp converted to pixels, for example 480 at density 3.
                findViewById<RemoteImageView>(R.id.iv_pet_pic).setImageWithMultiTransform(result.pic, AppInfo.dp2px(160F).toInt())
                findViewById<TextView>(R.id.tv_pet_name).text = result.name
                findViewById<TextView>(R.id.tv_pet_engname).text = result.engname
                findViewById<TextView>(R.id.tv_pet_nation).text = result.nation
                findViewById<TextView>(R.id.tv_pet_price).text = result.price
                findViewById<TextView>(R.id.tv_pet_life).text = result.life
                findViewById<TextView>(R.id.tv_pet_feed).text = result.feed
                findViewById<TextView>(R.id.tv_pet_relative).text = result.relative
                findViewById<TextView>(R.id.tv_pet_pick).text = result.pick
                findViewById<TextView>(R.id.tv_pet_message).text = result.message
                // Each numeric score is converted to Float for the rating bar, which shows it as
                // stars.
                findViewById<RatingBar>(R.id.rb_active).rating = result.active.toFloat()
                findViewById<RatingBar>(R.id.rb_beauty).rating = result.beauty.toFloat()
                findViewById<RatingBar>(R.id.rb_friendly).rating = result.friendly.toFloat()
                findViewById<RatingBar>(R.id.rb_lint).rating = result.lint.toFloat()
                findViewById<RatingBar>(R.id.rb_odour).rating = result.odour.toFloat()
                findViewById<RatingBar>(R.id.rb_saliva).rating = result.saliva.toFloat()
                findViewById<RatingBar>(R.id.rb_shout).rating = result.shout.toFloat()
                findViewById<RatingBar>(R.id.rb_sticky).rating = result.sticky.toFloat()
            }
        }
    }
}
