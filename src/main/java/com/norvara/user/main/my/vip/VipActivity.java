package com.norvara.user.main.my.vip;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.R;
import com.norvara.user.base.BaseActivity;
import com.norvara.user.model.response.VipResModel;

import java.util.List;

/**
 * Shows one card's details above a horizontal strip of all cards; tapping a card in the strip
 * switches the details.
 */
public class VipActivity extends BaseActivity {

    private TextView numberText, statusText, clinicText, dateText, describeText;

    private VipResModel.VipListModel cardInfo;
    private int selectedIndex = 0;
    private VipCardAdapter cardAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);

        getNavTitle().setText("关爱卡信息");
        initBackButton();

        numberText = findViewById(R.id.number);
        statusText = findViewById(R.id.status);
        clinicText = findViewById(R.id.mendian);
        dateText = findViewById(R.id.date);
        describeText = findViewById(R.id.describe);

        // Expects the "cardinfo" extra with at least one card, since card 0 is shown first.
        cardInfo = (VipResModel.VipListModel) getIntent().getSerializableExtra("cardinfo");
        setupCardList(cardInfo.card_list);
        showCardInfo(cardInfo);
    }

    private void setupCardList(List<VipResModel.VipModel> cards)
    {
        // The adapter and RecyclerView are set up only once; the click listener is attached on
        // every call.
        if(cardAdapter == null)
        {
            cardAdapter = new VipCardAdapter(cards);

            RecyclerView rcv = findViewById(R.id.rcView);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(RecyclerView.HORIZONTAL);

            rcv.setLayoutManager(manager);
            rcv.setAdapter(cardAdapter);
        }

        cardAdapter.setOnItemClickListener(new VipCardAdapter.OnCardItemClickListener() {
            @Override
            public void onItemClick(int index) {
                selectedIndex = index;
                showCardInfo(cardInfo);
            }
        });
    }

    /**
     * Detail fields come from the card at selectedIndex; the remark is shared by all cards in the
     * list.
     */
    private void showCardInfo(VipResModel.VipListModel data)
    {
        VipResModel.VipModel vip = data.card_list.get(selectedIndex);
        numberText.setText(vip.card_num);
        statusText.setText(vip.status_txt);
        clinicText.setText(vip.active_clinic_name);
        dateText.setText(vip.except_date);

        describeText.setText(data.card_remark);
    }

}
