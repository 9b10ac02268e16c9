/*
 * Handles clicks on one list row: the constructor's type chooses the action, and the untyped
 * adapter and holder are cast to AppListAdapter and BaseViewHolder on each click. Types 0, 1 and 2
 * only forward the row's item to the adapter's listener with an action code. Types 3 and 4 switch
 * the row to an indeterminate progress bar and start DownloadServices with the item as JSON. For
 * items with status 1, type 4 instead builds a PIN dialog stored on the adapter and wires its
 * views to further listeners, two of which receive the row's position, item and views.
 */
package app.install.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout

import app.install.AppIds
import app.install.data.model.AppInfo2
import app.deviceinfo.DeviceUtils
import app.install.ui.AppListAdapter
import app.install.ui.CheckTextWatcher
import app.install.ui.CloseClickListener
import app.install.ui.DismissListener
import app.install.ui.DownloadConfirmListener
import app.install.view.holder.BaseViewHolder

import com.gotech.gotubemanager.R
import com.gotech.gtstore.services.DownloadServices
import com.gotech.gtstore.widget.VectorSupportEditText
import com.gotech.gtstore.widget.VectorSupportTextView

import com.afollestad.materialdialogs.MaterialDialog

/**
 * type must be 0 to 4, because any other value makes onClick throw. adapter must be an
 * AppListAdapter and holder a BaseViewHolder, or the casts fail with ClassCastException when the
 * view is clicked.
 */
class ItemActionListener(
    private val type: Int,
    private val adapter: Any?,
    private val holder: Any
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {

            // The action codes differ from the type: type 0 sends 1, type 1 sends 4 and type 2
            // sends 3. The listener is nullable, so nothing happens when none is set.
            0 -> {
                // A position of -1 makes the click do nothing; every branch applies the same
                // guard.
                val position = (holder as BaseViewHolder<*>).position()
                if (position != -1) {
                    (this.adapter as AppListAdapter).listener?.onAction(
                        position, adapter.getItem(position), 1
                    )
                }
            }

            1 -> {
                val position = (holder as BaseViewHolder<*>).position()
                if (position != -1) {
                    (adapter as AppListAdapter).listener?.onAction(
                        position, adapter.getItem(position), 4
                    )
                }
            }

            2 -> {
                val position = (holder as BaseViewHolder<*>).position()
                if (position != -1) {
                    (adapter as AppListAdapter).listener?.onAction(
                        position, adapter.getItem(position), 3
                    )
                }
            }

            3 -> {
                val position = (holder as BaseViewHolder<*>).position()
                if (position != -1) {
                    val itemView = holder.itemView
                    // Hides the update and uninstall buttons and shows the progress container, so
                    // the row displays an indeterminate bar once the service is started.
                    val btnUpdate = itemView.findViewById<LinearLayout>(AppIds.btnUpdate)
                    btnUpdate.visibility = View.GONE
                    val btnUninstall = itemView.findViewById<LinearLayout>(AppIds.btnUninstall)
                    btnUninstall.visibility = View.GONE
                    val constraintProgress =
                        itemView.findViewById<ConstraintLayout>(AppIds.constraintProgress)
                    constraintProgress.visibility = View.VISIBLE
                    val progressBar = itemView.findViewById<ProgressBar>(AppIds.progress)
                    progressBar.isIndeterminate = true
                    // DownloadServices gets this action string and the item under the "json"
                    // extra, produced by getGson().toJson.
                    val myService = Intent(view.context, DownloadServices::class.java)
                    myService.action = "com.gotech.gotubemanager.ACTION_DOWNLOAD"
                    myService.putExtra(
                        "json",
                        DeviceUtils.getGson().toJson((adapter as AppListAdapter).getItem(position))
                    )
                    view.context.startService(myService)

                }

            }
            4 -> {
                val position = (holder as BaseViewHolder<*>).position()
                if (position != -1) {
                    val itemView = holder.itemView
                    // Items with status 1 ask for a PIN before the download starts
                    if (((adapter as AppListAdapter).getItem(position) as AppInfo2).status == 1) {
                        // Reads the item again after the status check. The three row views found
                        // next are handed to the dialog listeners rather than changed here.
                        val appInfo = adapter.getItem(position) as AppInfo2
                        val btnDownload = itemView.findViewById<LinearLayout>(AppIds.btnDownload)
                        val constraintProgress =
                            itemView.findViewById<ConstraintLayout>(AppIds.constraintProgress)
                        val progressBar = itemView.findViewById<ProgressBar>(AppIds.progress)

                        // A new dialog is built only when the adapter holds none or its dialog is
                        // not showing, so repeated taps while it is open do nothing.
                        if (adapter.dialog == null || !adapter.dialog!!.isShowing) {
                            val dialog = MaterialDialog.Builder(itemView.context)
                            dialog.customView(R.layout.dialog_pin, false)
                            // cancelable(false) stops back presses and outside taps from closing
                            // the dialog.
                            dialog.cancelable(false)
                            dialog.autoDismiss(true)
                            adapter.dialog = dialog.build()
                            adapter.dialog?.apply {
                                // Registered before show, so every dismissal reaches
                                // DismissListener along with the adapter, position, item and the
                                // three row views.
                                setOnDismissListener(
                                    DismissListener(
                                        adapter,
                                        position,
                                        appInfo,
                                        btnDownload,
                                        constraintProgress,
                                        progressBar
                                    )
                                )
                                // These views come from the dialog_pin layout; each cast fails if
                                // its id holds a different view type.
                                val tvError = findViewById(R.id.tvError) as VectorSupportTextView
                                findViewById(R.id.btnClose).setOnClickListener(
                                    CloseClickListener(
                                        this
                                    )
                                )
                                val edtCheck = findViewById(R.id.edtCheck) as VectorSupportEditText
                                val tvCheck = findViewById(R.id.tvCheck) as VectorSupportTextView
                                // CheckTextWatcher on edtCheck is given tvCheck, while the edit
                                // field and tvError go to DownloadConfirmListener when btnCheck is
                                // pressed.
                                edtCheck.addTextChangedListener(
                                    CheckTextWatcher(
                                        tvCheck
                                    )
                                )
                                findViewById(R.id.btnCheck).setOnClickListener(
                                    DownloadConfirmListener(
                                        edtCheck, tvError,
                                        this, adapter, position, appInfo, btnDownload,
                                        constraintProgress, progressBar
                                    )
                                )

                                val window = window
                                if (window != null) {
                                    // Sets full width and content height with a transparent
                                    // background, so only the custom layout is drawn, and sets the
                                    // BottomDialog animation style on the window attributes.
                                    val layoutParams = window.attributes
                                    window.setLayout(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                    )
                                    layoutParams.windowAnimations = R.style.BottomDialog
                                    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                }
                                show()
                            }
                        }
                    } else {
                        // Items whose status is not 1 start the download at once, with the same
                        // progress view and service intent as type 3, except that only the
                        // download button is hidden.
                        val btnDownload =
                            itemView.findViewById<LinearLayout>(AppIds.btnDownload)
                        btnDownload.visibility = View.GONE
                        val constraintProgress =
                            itemView.findViewById<ConstraintLayout>(AppIds.constraintProgress)
                        constraintProgress.visibility = View.VISIBLE
                        val progressBar = itemView.findViewById<ProgressBar>(AppIds.progress)
                        progressBar.isIndeterminate = true
                        val myService = Intent(view.context, DownloadServices::class.java)
                        myService.action = "com.gotech.gotubemanager.ACTION_DOWNLOAD"
                        myService.putExtra(
                            "json",
                            DeviceUtils.getGson().toJson(adapter.getItem(position))
                        )
                        view.context.startService(myService)
                    }
                }
            }
            else -> throw NullPointerException()
        }
    }
}
