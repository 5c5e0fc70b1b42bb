package com.norvara.user.main.my.vip;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.R;
import com.norvara.user.base.CellViewHolder;
import com.norvara.user.common.CommonH5Activity;
import com.norvara.user.common.CommonUtils;
import com.norvara.user.model.response.VipResModel;

import java.util.List;

/**
 * One card per entry in cards; item taps report the adapter position to the listener set by
 * setOnItemClickListener.
 */
public class VipCardAdapter  extends RecyclerView.Adapter {
    public List<VipResModel.VipModel> cards;
    private OnCardItemClickListener itemClickListener;

    private Context context;

    public VipCardAdapter(List<VipResModel.VipModel> cards)
    {
        this.cards = cards;
    }

    public void setOnItemClickListener(OnCardItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for the holders' image loading and share launch; it is set here before any holder
        // is bound.
        context = parent.getContext();

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vip_item, parent, false);
        return new VipCardViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,final int position) {
        VipCardViewHolder cardHolder = (VipCardViewHolder)holder;
        cardHolder.bind(cards.get(position));
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    class VipCardViewHolder extends CellViewHolder implements View.OnClickListener{
        public TextView numberText;
        public ImageView shareButton;
        public TextView shareText;
        public ImageView codeImage;

        public VipResModel.VipModel card;

        public VipCardViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            numberText = itemView.findViewById(R.id.number);
            shareButton = itemView.findViewById(R.id.share);
            shareText = itemView.findViewById(R.id.sharetxt);
            codeImage = itemView.findViewById(R.id.code);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty turn_link means there is nothing to share, so no page is opened.
                    if(card.turn_link.length() == 0) return;
                    Intent intent = new Intent(context, CommonH5Activity.class);
                    intent.putExtra("url", card.turn_link);
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // Reports the current adapter position, not the position at bind time, so it
                // follows later list changes.
                itemClickListener.onItemClick(getAdapterPosition());
            }
        }

        public void bind(VipResModel.VipModel data)
        {
            // Stored so the share listener, set once in the constructor, uses the card bound last.
            card = data;
            numberText.setText(card.card_num);
            CommonUtils.loadImageSimple(context, codeImage,true, card.qrcode_url);
            // Share button and its label are hidden for status 1 and shown for any other status.
            shareButton.setVisibility(data.status == 1 ? View.GONE : View.VISIBLE);
            shareText.setVisibility(data.status == 1 ? View.GONE : View.VISIBLE);
        }
    }

    public interface OnCardItemClickListener {
        void onItemClick(int index);
    }
}
