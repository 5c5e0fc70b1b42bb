/*
 * Subclasses the goods search tab and replaces only its hooks: one column, an article cell with
 * image, title, subtitle and time, and a link that prefers web_link. Paging, loading and the tap
 * handling all stay in SearchGoodsFragment.
 */
package com.norvara.user.main.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.R;
import com.norvara.user.common.CommonUtils;
import com.norvara.user.model.response.SearchResModel;

/**
 * Parenting (育儿) tab of the search results: the same paged search as the goods tab, one article
 * per row in the parenting list's cell; a tap opens web_link, or link when there is none.
 */
public class SearchNewsFragment extends SearchGoodsFragment {

    public SearchNewsFragment() {}

    /**
     * Goes through the parent constructor so tabId and keyword land in the arguments Bundle, which
     * onCreateView reads back.
     */
    public SearchNewsFragment(String tabId, String keyword) {
        super(tabId, keyword);
    }

    @Override
    protected int getColumnCount() {
        return 1;
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.parent_list_cell, parent, false);
        return new NewsViewHolder(v, getContext());
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, SearchResModel.ArticleOrGoodsModel item) {
        ((NewsViewHolder) holder).bind(item);
    }

    @Override
    protected String getItemLink(SearchResModel.ArticleOrGoodsModel item) {
        // A null or zero-length web_link falls back to link, which the parent's click handler then
        // checks for emptiness itself.
        if (item.web_link != null && item.web_link.length() > 0) {
            return item.web_link;
        }
        return item.link;
    }

    /**
     * Static, so it gets the context passed in rather than from the fragment; the constructor uses
     * it at once for the rounded background.
     */
    static class NewsViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private ImageView image;
        private TextView title;
        private TextView subtitle;
        private TextView time;

        public NewsViewHolder(View v, Context context) {
            super(v);
            this.context = context;
            image = v.findViewById(R.id.image);
            title = v.findViewById(R.id.title);
            subtitle = v.findViewById(R.id.subtitle);
            time = v.findViewById(R.id.time);
            LinearLayout container = v.findViewById(R.id.medicalbg);
            CommonUtils.setRoundBackground(context, container, 10, context.getResources().getColor(R.color.color_white));
        }

        /**
         * Only a null article_pic falls back to img; a non-null but empty one is still handed to
         * the loader.
         */
        public void bind(SearchResModel.ArticleOrGoodsModel a) {
            // The list's own picture first, the search result's img otherwise.
            CommonUtils.loadImageSimple(context, image, true, a.article_pic != null ? a.article_pic : a.img);
            title.setText(a.article_title);
            subtitle.setText(a.article_desc);
            time.setText(a.article_time);
        }
    }
}
