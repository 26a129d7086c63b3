/*
 * Shows a report list that mixes section headers and per-URL HTTP results in a RecyclerView. Each
 * item's getType picks the row: 101 inflates a section layout bound from a HeaderModel, and any
 * other type inflates a summary layout bound from an HttpTraceModel. setItems diffs the old and
 * new lists with ReportDiffCallback, swaps the contents in place and lets DiffUtil send the change
 * notifications. Click, long-click and action-button events go to listeners with the row's adapter
 * position. The click and long-click listeners must be set before rows are created, because
 * holders wire them only when they are built.
 */
package com.zalteria.httpredirectiontrace.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zalteria.httpredirectiontrace.R;
import com.zalteria.httpredirectiontrace.helpers.TextIconDrawable;
import com.zalteria.httpredirectiontrace.model.HeaderModel;
import com.zalteria.httpredirectiontrace.model.HttpTraceModel;
import com.zalteria.httpredirectiontrace.model.Item;
import com.zalteria.httpredirectiontrace.utils.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter {
    private static final String TAG = ReportAdapter.class.getSimpleName();

    /**
     * The caller that passed this list to the constructor shares it; setItems clears and refills
     * this same list rather than replacing it.
     */
    private List<Item> items;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener longClickListener;
    private OnItemActionClickListener actionClickListener;


    /**
     * A null list becomes an empty one, so the other methods can read items without a null check.
     */
    ReportAdapter(List<Item> items) { // Provide a suitable constructor (depends on the kind of dataset)
        this.items = items == null ? new ArrayList<>() : items;
    }


    /**
     * The cast is unchecked, so the index must point at a summary row that holds an
     * HttpTraceModel.
     */
    HttpTraceModel getItem(int index) {
        return items != null ? (HttpTraceModel) items.get(index) : null;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) { // Replace the contents of a view (invoked by the layout manager)
        // Get element from your dataset at this position and replace the contents of the view with that element
        int itemViewType = getItemViewType(position);
        // Only types 101 and 102 are bound here; a row of any other type gets a summary holder
        // from onCreateViewHolder but is not rebound.
        switch (itemViewType) {
            case 101:
                ((SectionViewHolder) holder).bind(position);
                break;
            case 102:
                ((SummaryViewHolder) holder).bind(position);
                break;
        }
    }


    void setActionClickListener(OnItemActionClickListener listener) {
        actionClickListener = listener;
    }

    void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    void setLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }


    void setItems(List<Item> newItems) {
        if (newItems == null) {
            newItems = new ArrayList<>();
        }

        // ReportDiffCallback keeps a reference to items itself, so calculateDiff has to finish
        // before items is cleared below.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ReportDiffCallback(items, newItems));
        items.clear();
        // The rows are replaced before the updates are sent, because the notifications make
        // RecyclerView rebind positions, and bind reads from items.
        items.addAll(newItems);//must be called before

        diffResult.dispatchUpdatesTo(this);//Ottengo l'invocazione di notify<Change>
    }


    @Override
    public int getItemCount() {// Return the size of your dataset (invoked by the layout manager)
        return items == null ? 0 : items.size();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) { // Create new views (invoked by the layout manager)
        // Any view type other than 101 falls through to the summary layout.
        if (viewType != 101) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_report_summary, parent, false);
            return new SummaryViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_report_section, parent, false);
            return new SectionViewHolder(view);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the item, so it decides both the layout and the bind path.
        return items.get(position).getType();
    }


    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position, View v);
    }

    public interface OnItemActionClickListener {
        void onItemActionClick(int position, View v);
    }


    /**
     * One row per traced request: a coloured text badge with the status code, the URL as title and
     * a status line as subtitle.
     */
    public class SummaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView avatarView;
        private TextView titleView;
        private TextView subtitleView;
        private TextView actionButton;

        SummaryViewHolder(View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.avatar);
            titleView = itemView.findViewById(R.id.text1);
            subtitleView = itemView.findViewById(R.id.text2);
            actionButton = itemView.findViewById(R.id.action_btn);

            // The listener is wired only if one exists at this moment; setting one later does not
            // reach holders that already exist.
            if (itemClickListener != null) {
                itemView.setOnClickListener(this);
            }

            if (longClickListener != null) {
                itemView.setOnLongClickListener(this);
            }

            // Unlike the row clicks, the action button is always wired and checks for a listener
            // only when it is clicked.
            actionButton.setOnClickListener(v -> onActionClick(v));
        }

        private void onActionClick(View v) {
            if (actionClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while a layout change is
                // pending; the value is passed on unchanged.
                actionClickListener.onItemActionClick(getAdapterPosition(), v);
            }
        }


        void bind(int position) { // Replace the contents of a view (invoked by the layout manager).
            // Get element from your dataset at this position and replace the contents of the view with it
            HttpTraceModel item = (HttpTraceModel) items.get(position);

            Context context = avatarView.getContext();
            // txt is a one-character prefix placed directly before the status message.
            String txt = "";
            String msg = item.getStatusMessage();
            int color = ContextCompat.getColor(context, R.color.md_black_1000);
            // The colour follows the status class: 1xx blue, 2xx green, 3xx orange, 4xx red, 5xx
            // and anything below 100 black, and 600 and above grey.
            if (item.getStatusCode() >= 100 && item.getStatusCode() < 200) {
                color = ContextCompat.getColor(context, R.color.md_blue_500);
            }
            if (item.getStatusCode() >= 200 && item.getStatusCode() < 300) {
                color = ContextCompat.getColor(context, R.color.md_green_500);
                // A 2xx result gets ✓, or ⚠ when the trace flagged a none-https issue.
                txt = item.containsIssue("none-https") ? "⚠" : "✓";
            }
            if (item.getStatusCode() >= 300 && item.getStatusCode() < 400) {
                color = ContextCompat.getColor(context, R.color.md_orange_500);
                if (item.containsIssue("location-relative-url")) txt = "⚠";
                // For example, a 302 with message Found, redirect /next and the
                // location-relative-url issue shows ⚠Found ➔ /next.
                if (item.getRedirectUrl() != null && !item.getRedirectUrl().isEmpty()) {
                    msg += " ➔ " + item.getRedirectUrl();
                }
            }
            if (item.getStatusCode() >= 400 && item.getStatusCode() < 500) {
                color = ContextCompat.getColor(context, R.color.md_red_500);
            }
            if (item.getStatusCode() >= 500 && item.getStatusCode() < 600) {
                color = ContextCompat.getColor(context, R.color.md_black_1000);
            }
            if (item.getStatusCode() >= 600) {
                color = ContextCompat.getColor(context, R.color.md_grey_500);
                // For codes of 600 and above, msg goes back to the bare status message.
                msg = item.getStatusMessage();
            }
            // Only codes strictly greater than 600 show Err, so exactly 600 still shows its
            // number; a 404 shows 404.
            String code = item.getStatusCode() > 600 ? "Err" : String.valueOf(item.getStatusCode());
            // The badge is a drawable that draws the code text at 16dp in the status colour, and
            // it is set as the avatar's background.
            TextIconDrawable icon = TextIconDrawable.builder().beginConfig()
                    .fontSize(DimensionUtils.dpToPx(itemView.getContext(), 16)).endConfig().build(code, color);
            avatarView.setBackground(icon);
            titleView.setText(item.getUrlStr());
            subtitleView.setText(txt + msg);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(getAdapterPosition(), v);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null) {
                longClickListener.onItemLongClick(getAdapterPosition(), v);
                // Returning true consumes the long press so no click follows it; without a
                // listener the press is left to the view.
                return true;
            }
            return false;
        }
    }

    /**
     * Header row that shows a title and a summary taken from a HeaderModel.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subtitleView;

        public SectionViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.text1);
            subtitleView = itemView.findViewById(R.id.text2);
        }

        void bind(int position) { // Replace the contents of a view (invoked by the layout manager)
            // Get element from your dataset at this position and replace the contents of the view with that element
            HeaderModel item = (HeaderModel) items.get(position);

            titleView.setText(item.getTitle());
            subtitleView.setText(item.getSummary());
        }
    }
}
