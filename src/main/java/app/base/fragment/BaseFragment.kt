package app.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Defers initData and initView until the first resume while not hidden, or until a resumed
 * fragment is shown.
 */
abstract class BaseFragment : Fragment() {
    private var dataLoaded = false
    protected val cachedViews: MutableMap<Int, View> = mutableMapOf()

    abstract fun getLayoutId(): Int
    abstract fun initView()
    abstract fun initData()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onResume() {
        super.onResume()
        // Runs once per view lifetime. A fragment that is hidden on resume is not loaded at that
        // point, but in onHiddenChanged once shown.
        if (!dataLoaded && !isHidden) {
            lazyLoad()
            dataLoaded = true
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A fragment that was hidden on resume loads when it is shown.
        if (!hidden && !dataLoaded && isResumed) {
            lazyLoad()
            dataLoaded = true
        }
    }

    /**
     * Data is initialised before views, so initView can rely on it.
     */
    open fun lazyLoad() {
        initData()
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so a recreated view loads again.
        dataLoaded = false // 重置数据加载标记
        clearCachedViews() // 清空缓存的视图
    }

    open fun clearCachedViews() {
        cachedViews.clear()
    }
}
