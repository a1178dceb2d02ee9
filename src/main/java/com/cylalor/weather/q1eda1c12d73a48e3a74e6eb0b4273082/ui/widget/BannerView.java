/*
 * A FrameLayout that holds one horizontal RecyclerView, whose inner adapter builds every page in
 * code as an image beside a title and binds it from items. setData copies a new list into items
 * and refreshes every page. Clicks reach whichever listener is set at click time.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.BannerConfigData;
import java.util.ArrayList;
import java.util.List;

/**
 * 运营位轮播：横向逐页滑动，点击回调所点的 Banner。
 * Java, because the view-binding classes that name it are compiled before Kotlin.
 */
public class BannerView extends FrameLayout {
    public interface OnBannerClickListener {
        void onBannerClick(BannerConfigData banner);
    }

    /**
     * This is the view's own list: setData copies entries in, so later edits to the caller's list
     * do not show until setData is called again.
     */
    private final List<BannerConfigData> items = new ArrayList<>();
    private OnBannerClickListener listener;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // onBindViewHolder reads child 0 as the ImageView and child 1 as the TextView, so the
            // order of the addView calls here must stay.
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.addView(new ImageView(parent.getContext()), new LinearLayout.LayoutParams(dp(48), dp(48)));
            TextView title = new TextView(parent.getContext());
            title.setPadding(dp(8), dp(8), dp(8), dp(8));
            row.addView(title);
            // Full-width rows plus the snap helper leave one banner per page.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BannerConfigData banner = items.get(position);
            ViewGroup row = (ViewGroup) holder.itemView;
            // The image goes to child 0. A null title is shown as empty text, so a recycled row
            // never keeps an old title.
            Glide.with(row).load(banner.getImageUrl()).into((ImageView) row.getChildAt(0));
            ((TextView) row.getChildAt(1)).setText(banner.getTitle() == null ? "" : banner.getTitle());
            // The listener field is read at click time, so a listener set after binding still gets
            // the banner.
            row.setOnClickListener(v -> {
                if (listener != null) listener.onBannerClick(banner);
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    };

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @SuppressWarnings("NotifyDataSetChanged")
    public void setData(List<BannerConfigData> list) {
        // A null list makes addAll throw after items has already been cleared.
        items.clear();
        items.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    private int dp(int value) {
        // Converts dp to pixels: 48 dp at density 2.625 gives 126 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
