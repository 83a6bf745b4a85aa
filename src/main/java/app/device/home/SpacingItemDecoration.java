package app.device.home;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 列表条目间隔装饰器，可用于RecyclerView的各种布局
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    /** 空隙的一半 */
    public int halfSpacing;
    /** 是否应用空隙的水平边缘 */
    public boolean includeHorizontalEdges = true;
    /** 是否为第一行（列）应用前缘空隙 */
    public boolean includeTopEdge = true;
    /** 是否为空条目使用空隙设置 */
    public boolean applyToEmptyItems = false;

    /**
     * 构造器
     * @param spacing 条目间的空隙
     */
    public SpacingItemDecoration(int spacing) {
        // Odd spacing loses a pixel. Spacing 9 gives halfSpacing 4, so outer edges get 8 and the
        // gap between spans is 4+4=8.
        this.halfSpacing = spacing / 2;
    }

    /**
     * Sides not assigned below stay 0, because RecyclerView clears outRect before each call.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        // Views that are being removed report NO_POSITION (-1), which fails the range check and
        // goes to the empty-item branch.
        int itemPosition = recyclerView.getChildAdapterPosition(view);

        // Position in queried direction
        int itemIndex = 0;
        // number of spans, or columns
        int spanCount = 0;
        int orientation = LinearLayoutManager.HORIZONTAL;

        // A null or other layout manager leaves spanCount 0 and orientation 0 (HORIZONTAL). The
        // item is then treated as a middle span in horizontal layout.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // 根据不同的LayoutManager获取布局方向、列数和当前位置
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager)layoutManager;
            orientation = sglm.getOrientation();
            spanCount = sglm.getSpanCount();
            itemIndex = ((StaggeredGridLayoutManager.LayoutParams)view.getLayoutParams()).getSpanIndex();
        } else if (layoutManager instanceof GridLayoutManager) {
            // This branch must stay before the LinearLayoutManager check. GridLayoutManager
            // extends it and would otherwise be read as a single span.
            GridLayoutManager glm = (GridLayoutManager)layoutManager;
            orientation = glm.getOrientation();
            spanCount = glm.getSpanCount();
            itemIndex = ((GridLayoutManager.LayoutParams)view.getLayoutParams()).getSpanIndex();
        } else if (layoutManager instanceof LinearLayoutManager) {
            // A linear layout has one span, so itemIndex stays 0.
            orientation = ((LinearLayoutManager)layoutManager).getOrientation();
            spanCount = 1;
        }

        // 检查当前位置是否还在适配器管理的条目范围内
        if (itemPosition >= 0 && itemPosition < recyclerView.getAdapter().getItemCount()){
            int edge = 0;

            // The Gravity flags act as switch keys: LEFT for the first span, RIGHT for the last,
            // both for a single span, and CENTER otherwise. With 2 spans, index 0 is LEFT and
            // index 1 is RIGHT, so no item is CENTER.
            if(itemIndex == 0 && spanCount > 1){
                // first column in row, so is left edge
                edge = Gravity.LEFT;
            }else if(itemIndex == spanCount - 1 && spanCount > 1){
                // is right edge
                edge = Gravity.RIGHT;
            } else if(spanCount == 1) {
                // is only one column i.e. no left or right edge
                edge = Gravity.LEFT | Gravity.RIGHT;
            } else{
                // else must be middle
                edge = Gravity.CENTER;
            }

            // Outer spans get full spacing on their outside edge and half on the inside, so
            // neighbouring halves add up to one full gap.
            if(orientation == LinearLayoutManager.VERTICAL){
                switch(edge){
                    case Gravity.LEFT:
                        if(includeHorizontalEdges) {
                            outRect.left = halfSpacing * 2;
                        }
                        outRect.right = halfSpacing;
                        break;
                    case Gravity.RIGHT:
                        outRect.left = halfSpacing;
                        if(includeHorizontalEdges) {
                            outRect.right = halfSpacing * 2;
                        }
                        break;
                    case Gravity.LEFT | Gravity.RIGHT: //one column
                        if(includeHorizontalEdges) {
                            outRect.left = halfSpacing * 2;
                            outRect.right = halfSpacing * 2;
                        }
                        break;
                    case Gravity.CENTER: //middle column
                        outRect.left = halfSpacing;
                        outRect.right = halfSpacing;
                        break;
                }
                // Only the first row (adapter positions below spanCount) gets a top gap. Every item
                // gets a full bottom gap, so rows are one spacing apart.
                if(itemPosition < spanCount && includeTopEdge){
                    outRect.top = halfSpacing * 2;
                }
                outRect.bottom = halfSpacing * 2;

            }else{
                // orientation is horizontal
                switch(edge){
                    // In horizontal layouts the span edges map onto the top and bottom insets
                    // instead of left and right.
                    case Gravity.LEFT:
                        if(includeHorizontalEdges) {
                            outRect.top = halfSpacing * 2;
                        }
                        outRect.bottom = halfSpacing;
                        break;
                    case Gravity.RIGHT:
                        outRect.top = halfSpacing;
                        if(includeHorizontalEdges) {
                            outRect.bottom = halfSpacing * 2;
                        }
                        break;
                    case Gravity.LEFT | Gravity.RIGHT:
                        if(includeHorizontalEdges) {
                            outRect.top = halfSpacing * 2;
                            outRect.bottom = halfSpacing * 2;
                        }
                        break;
                    case Gravity.CENTER: //middle
                        outRect.top = halfSpacing;
                        outRect.bottom = halfSpacing;
                        break;
                }

                // The first column (positions below spanCount) gets a leading left gap, and every
                // item gets a full right gap.
                if(itemPosition < spanCount && includeTopEdge){
                    outRect.left = halfSpacing * 2;
                }
                outRect.right = halfSpacing * 2;
            }

        } else if(applyToEmptyItems) {
            //item is empty so add all spacing
            if(orientation == LinearLayoutManager.VERTICAL){
                // Positions outside the adapter range get full outer spacing only when
                // applyToEmptyItems is set. Otherwise outRect is left as passed in.
                if(includeHorizontalEdges) {
                    outRect.left = halfSpacing * 2;
                    outRect.right = halfSpacing * 2;
                }
                outRect.top = halfSpacing * 2;
            }else{
                if(includeHorizontalEdges) {
                    outRect.top = halfSpacing * 2;
                    outRect.bottom = halfSpacing * 2;
                }
                outRect.left = halfSpacing * 2;
            }
        }
    }
}
