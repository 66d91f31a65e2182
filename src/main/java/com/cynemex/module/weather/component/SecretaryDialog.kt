/*
 * Shows a full-screen dialog that borrows a shared web view, mounts it in its own layout and tells
 * the page through the "openGame" handler when to run or pause. initView, run from onViewCreated,
 * takes the view from Constants.storedWebView(), detaches it from any old parent, adds it to
 * root_view and registers the bridge handlers. onResume and onStop then send true and false to the
 * page, and dismissAllowingStateLoss detaches the view again. The webView field and the
 * firstResume flag carry this state between lifecycle callbacks.
 */
package com.cynemex.module.weather.component

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.cynemex.module.weather.R
import configs.Constants
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber
import utils.SecretaryWVJBHelper
import wendu.WVJBWebView

class SecretaryDialog : DialogFragment() {

    private val TAG = "SecretaryDialog"


    companion object {

        fun newInstance(): SecretaryDialog {
            return SecretaryDialog()
        }
    }

    private var webView: WVJBWebView?=null
    /**
     * The first onResume is skipped because initView has already sent "openGame" true. Later
     * resumes, which follow an onStop that sent false, send true again.
     */
    private var  firstResume = true


    /**
     * If the normal show throws IllegalStateException, the dialog is added with
     * commitAllowingStateLoss instead. This is skipped when the fragment is already added, so the
     * same instance is never added twice. A failure of that fallback is only logged.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag);
        } catch (e: IllegalStateException) {
            Timber.tag(TAG).e(e)
            if (isAdded) {
                return
            }
            try {
                manager.beginTransaction().add(this@SecretaryDialog, tag).commitAllowingStateLoss()
            }catch (e: Exception){
                Timber.tag(TAG).e(e)
            }

        }
        Timber.tag(TAG).d("show")
    }



    private fun dismissDialog(){
        dismissAllowingStateLoss()
    }


    /**
     * 初始化view
     */
    private fun initView() {
        Log.e(TAG,"   initView   ")
        webView = Constants.storedWebView()
        webView?.let {
            it.visibility = View.VISIBLE
            val webSettings = it.settings
            webSettings.javaScriptEnabled = true
            // A view can have only one parent, so the shared web view is taken off its previous
            // parent before addView. Otherwise addView would throw.
            val viewParent :ViewGroup? = it.parent as? ViewGroup
            viewParent?.removeView(it)
            val   binding = requireView().findViewById<ConstraintLayout>(R.id.root_view)

            binding.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            GlobalScope.launch {
                // The page is told to start the game as soon as the view is mounted. This runs in
                // a GlobalScope coroutine, which is not tied to this fragment's lifecycle.
                it.callHandler("openGame", true)
            }
            SecretaryWVJBHelper.registerDialogHandlers(this, it, binding)

        }
    }



    /**
     * After dismissing, the shared web view is removed from root_view so it has no parent and can
     * be mounted elsewhere. If the fragment's view is already gone, view is null and nothing is
     * removed. dismissDialog also ends up here.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        if (webView != null) {
            val binding = view?.findViewById<ConstraintLayout>(R.id.root_view)
            binding?.removeView(webView)
        }
        Timber.tag(TAG).d("dismissAllowingStateLoss")
    }


    override fun getTheme() = R.style.NoBackGroundDialog
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.tag(TAG).d("onActivityCreated")
    }

    /**
     * onAttach(Context)在Fragment和Activity建立关联时调用（Activity传递到此方法内）
     * @param context
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.tag(TAG).d("onAttach")

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag(TAG).d("onCreate")
        // setStyle only takes effect when it is called before the dialog is built, which is why it
        // is called here in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.NoBackGroundDialog);
        val    dialog = dialog
        if (dialog != null) {
            dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT)//全屏显示
            val   decorView = dialog!!.window!!.decorView;
            // These flags are ORed onto the existing visibility bits to hide the status and
            // navigation bars. The same window setup is repeated in onCreateView and onStart,
            // where the dialog window exists.
            val   option = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE
            decorView.systemUiVisibility = option;
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,  savedInstanceState: Bundle?): View? {
        Timber.tag(TAG).d("onCreateView")
        val dialog = dialog
        if (dialog != null) {
            dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT)//全屏显示
         val   decorView = dialog!!.window!!.decorView;
            val   option = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE
            decorView.systemUiVisibility = option;
        }
        return inflater.inflate(R.layout.activity_secretary, container, false)

    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.tag(TAG).d("onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Timber.tag(TAG).d("onDestroyView")
    }

    override fun onDetach() {
        super.onDetach()
        Timber.tag(TAG).d("onDetach")
    }

    override fun onPause() {
        super.onPause()
        Timber.tag(TAG).d("onPause")
    }

    override fun onResume() {
        super.onResume()
        Log.e(TAG,"   onResume   ")
        Timber.tag(TAG).d("onResume")
        if(firstResume){
            firstResume = false
        }else{
            // This sends "openGame" true on every resume after the first, matching the false sent
            // in onStop.
            webView?.callHandler("openGame", true)
        }
        webView?.onResume()
        // resumeTimers is not limited to this view: it resumes timers for all WebViews in the
        // process.
        webView?.resumeTimers()
    }

    override fun onStart() {
        super.onStart()
        Timber.tag(TAG).d("onStart")
        val    dialog = dialog
        if (dialog != null) {
            dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT)//全屏显示
            val   decorView = dialog!!.window!!.decorView;
            val   option = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE
            decorView.systemUiVisibility = option;
        }
    }

    override fun onStop() {
        super.onStop()
        Log.e(TAG,"   onStop   ")
        // The page is told to stop the game whenever the dialog leaves the foreground.
        webView?.callHandler("openGame", false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.tag(TAG).d("onViewCreated")
        // initView calls requireView(), so it can only run once the view has been created, as
        // here.
        initView()
    }


}
