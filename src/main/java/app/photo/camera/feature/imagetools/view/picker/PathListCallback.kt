/*
 * Callback that takes image paths and rebuilds the SelectPictureActivity grid. It clears
 * pictureList, puts one type 0 entry with an empty path first, appends one type 1 entry per path
 * and then refreshes the adapter.
 */
package app.photo.camera.feature.imagetools.view.picker

import app.watermark.camera.feature.imagetools.mark.select.model.SelectPictureBean
import com.milavan.hzsc.camera.feature.imagetools.picker.SelectPictureActivity

class PathListCallback(val activity: SelectPictureActivity) : (List<String>) -> Unit {

    override fun invoke(paths: List<String>) {
        // Once the activity is finishing, a late result is dropped and pictureList is left
        // untouched.
        if (!activity.isFinishing) {
            activity.pictureList.clear()
            paths.let {
                val tempList = mutableListOf<SelectPictureBean>()
                // 第一项固定为拍照入口
                tempList.add(SelectPictureBean("", 0, false))

                // Paths keep their incoming order, each one place after the fixed entry. An empty
                // list leaves the grid holding only the type 0 entry.
                it.forEach { path ->
                    tempList.add(SelectPictureBean(path, 1, false))
                }
                activity.pictureList.addAll(tempList)

                activity.adapter?.notifyDataSetChanged()
            }
        }
    }
}
