/*
 * Builds the home screen as one RecyclerView whose rows run in order: a carousel of swiper_list
 * images, the two service cards, a single banner image, a section title, one row per doctor, a
 * title, a horizontal goods strip, a title, and one row per article. The constructor decides
 * whether the carousel and banner rows exist, and getItemCount, getItemViewType and
 * onBindViewHolder each redo the same position arithmetic from those two flags and the doctor and
 * article counts, so a change to the order must be made in all three. onCreateViewHolder maps view
 * types to holder classes, and the inner holders share the adapter's context and click listener.
 */
package com.norvara.user.main.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.R;
import com.norvara.user.common.CommonH5Activity;
import com.norvara.user.common.CommonUtils;
import com.norvara.user.common.GlideImageLoader;
import com.norvara.user.main.home.appoint.AppointDetailActivity;
import com.norvara.user.main.home.appoint.HomeAppointActivity;
import com.norvara.user.main.home.chat.ChatActivity;
import com.norvara.user.model.response.ArticleModel;
import com.norvara.user.model.response.GoodsModel;
import com.norvara.user.model.response.HomeResModel;
import com.norvara.user.model.response.OnlineDoctorResModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.model.response.SwiperModel;
import com.norvara.user.network.ApiClient.ApiCallback;
import com.norvara.user.network.ApiClient2;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter {

    /**
     * Data for the whole page, given once at construction; the two flags below are only set in the
     * constructor, so changing its lists later would leave them stale.
     */
    private HomeResModel.HomeModel homeData;

    /**
     * Taken from the parent in onCreateViewHolder; null until the first holder is created, then
     * used by every inner holder for resources and starting activities.
     */
    private Context context;

    /**
     * Optional; only the service-card row and the title rows report clicks through it.
     */
    private OnItemClickListener listener;

    /**
     * True when swiper_list has items; adds the carousel row at position 0.
     */
    private boolean hasSwiper=true;

    /**
     * True when banner exists and has a link or an image; adds the single banner row, view type 2.
     */
    private boolean hasBanner=true;

    public HomeAdapter(HomeResModel.HomeModel homeData){
        this.homeData = homeData;

        if(this.homeData.swiper_list==null||this.homeData.swiper_list.size()==0){
            hasSwiper=false;
        }

        // The banner counts as missing only when both link and img are empty strings; either one
        // alone keeps the row.
        if(this.homeData.banner==null||(this.homeData.banner.link.length()==0&&this.homeData.banner.img.length()==0)){
            hasBanner=false;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener=listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must run before any holder is built: MedicalHolder and RecommendHolder read this field
        // in their constructors.
        this.context = parent.getContext();

        // View types: 0 carousel, 1 service cards, 2 banner image, 3, 5 and 7 section titles, 4
        // doctor, 6 goods strip, anything else (8) an article.
        if(viewType == 0){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_cell_scroll,parent,false);
            return new BannerHolder(view);
        }else if(viewType ==1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_cell_medical,parent,false);
            return new MedicalHolder(view);
        }else if(viewType==2){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_cell_vip,parent,false);
            return new SwiperHolder(view);
        }else if(viewType == 3||viewType==5||viewType==7){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_cell_title,parent,false);
            return new TitleHolder(view);
        }else if(viewType == 4){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_cell_docter,parent,false);
            return new HomeDoctorHolder(view,this.context);
        }else if(viewType==6){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_cell_recomend,parent,false);
            return new RecommendHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_cell_news,parent,false);
            return new ArticleHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, not view type, so the title branch has to work out from the
        // position which of its three headings to show.
        if(holder instanceof BannerHolder){
            ((BannerHolder)holder).setData(this.homeData.swiper_list);
        }else if(holder instanceof MedicalHolder){
            ((MedicalHolder)holder).bind();
        }else if(holder instanceof SwiperHolder){
            ((SwiperHolder)holder).bind(this.homeData.banner);
        }else if(holder instanceof TitleHolder){
            TitleHolder titleHolder=(TitleHolder)holder;
            // For D doctors, titles sit at 3, D+4 and D+6 when both optional rows exist; at 2, D+3
            // and D+5 with one missing; at 1, D+2 and D+4 with neither. E.g. D=2 with both rows
            // gives titles at 3, 6 and 8.
            if(this.hasBanner&&this.hasSwiper){
                if(position==3){
                    titleHolder.setTitle("专家推荐");
                }else if(position==this.homeData.doctor_list.size()+3+1){
                    titleHolder.setTitle("为您推荐");
                }else if(position==this.homeData.doctor_list.size()+3+3){
                    titleHolder.setTitle("最新内容");
                }
            }else if((this.hasSwiper&&!this.hasBanner)||(this.hasBanner&&!this.hasSwiper)){
                if(position==2){
                    titleHolder.setTitle("专家推荐");
                }else if(position==this.homeData.doctor_list.size()+3){
                    titleHolder.setTitle("为您推荐");
                }else if(position==this.homeData.doctor_list.size()+5){
                    titleHolder.setTitle("最新内容");
                }
            }else{
                if(position==1){
                    titleHolder.setTitle("专家推荐");
                }else if(position==this.homeData.doctor_list.size()+2){
                    titleHolder.setTitle("为您推荐");
                }else if(position==this.homeData.doctor_list.size()+4){
                    titleHolder.setTitle("最新内容");
                }
            }
        }else if(holder instanceof HomeDoctorHolder){
            HomeDoctorHolder doctorHolder=(HomeDoctorHolder)holder;
            // The default is the no-optional-rows case and reduces to position-2; one missing
            // gives position-3 and both present position-4. With both rows, position 4 is the
            // first doctor, index 0.
            int index = position+1+1-3-1;
            if(this.hasBanner&&this.hasSwiper){
                index=position-3-1;
            }else if((this.hasSwiper&&!this.hasBanner)||(this.hasBanner&&!this.hasSwiper)){
                index = position+1-3-1;
            }
            doctorHolder.bind(homeData.doctor_list.get(index),null);
        }else if(holder instanceof ArticleHolder){
            ArticleHolder articleHolder=(ArticleHolder)holder;
            // With D doctors, the default reduces to position-5-D, one missing to position-6-D and
            // both present to position-7-D. E.g. D=2 with both rows: the first article sits at 9
            // and gets index 9-7-2=0.
            int index = position+2-7-this.homeData.doctor_list.size();
            if(this.hasBanner&&this.hasSwiper){
                index=position-7-this.homeData.doctor_list.size();
            }else if((this.hasSwiper&&!this.hasBanner)||(this.hasBanner&&!this.hasSwiper)){
                index = position+1-7-this.homeData.doctor_list.size();
            }
            articleHolder.bind(homeData.article_list.get(index));
        }else if(holder instanceof RecommendHolder){
            ((RecommendHolder)holder).bind(homeData.best_list);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Both optional rows: positions 0 to 3 fall to the last branch and return their own
        // position (carousel, cards, banner, first title); doctors follow at 4 to D+3.
        if(this.hasBanner&&this.hasSwiper){
            // Check order matters: the article range starts at D+6, but D+6 is caught first as the
            // title, so articles run from D+7 to D+6+A.
            if(position >= 3+1 && position < this.homeData.doctor_list.size()+3+1){
                //专家推荐内容
                return 4;
            }else if(position == this.homeData.doctor_list.size()+3+1){
                //为您推荐标题
                return 5;
            }else if(position == this.homeData.doctor_list.size()+3+2){
                //为您推荐内容
                return 6;
            }else if(position == this.homeData.doctor_list.size()+3+3){
                //最新内容标题
                return 7;
            }else if(position >= this.homeData.doctor_list.size()+3+3 && position < this.homeData.doctor_list.size()+3+3+this.homeData.article_list.size()+1){
                //最新内容数据
                return 8;
            }else{
                // Only positions 0 to 3 get here, since getItemCount stops at D+A+6.
                return position;
            }
        }else if(this.hasSwiper&&!this.hasBanner){
            // Carousel only: 0 carousel, 1 cards, 2 title, doctors at 3 to D+2, then title at D+3,
            // goods at D+4, title at D+5 and articles from D+6.
            if(position>=3 && position < this.homeData.doctor_list.size() + 3){
                return 4;
            }else if(position == this.homeData.doctor_list.size()+4-1){
                //为您推荐标题
                return 5;
            }else if(position == this.homeData.doctor_list.size()+5-1){
                //为您推荐内容
                return 6;
            }else if(position == this.homeData.doctor_list.size()+6-1){
                //最新内容标题
                return 7;
            }else if(position >= this.homeData.doctor_list.size()+6-1 && position < this.homeData.doctor_list.size()+6-1+this.homeData.article_list.size()+1){
                return 8;
            }else if(position == 2){
                // Position 2 is tested after the ranges; even with D=0 it lies outside all of
                // them, so it is always the first title.
                return 3;
            }else{
                // Only positions 0 and 1 get here and keep their number as carousel and cards.
                return position;
            }

        }else if(this.hasBanner&&!this.hasSwiper){
            // Banner only: with no carousel, the last branch shifts positions 0, 1 and 2 up by one
            // to cards, banner and title; the rest matches the carousel-only layout.
            if(position>=3 && position < this.homeData.doctor_list.size() + 3){
                return 4;
            }else if(position == this.homeData.doctor_list.size()+4-1){
                //为您推荐标题
                return 5;
            }else if(position == this.homeData.doctor_list.size()+5-1){
                //为您推荐内容
                return 6;
            }else if(position == this.homeData.doctor_list.size()+6-1){
                //最新内容标题
                return 7;
            }else if(position >= this.homeData.doctor_list.size()+6-1 && position < this.homeData.doctor_list.size()+6-1+this.homeData.article_list.size()+1){
                return 8;
            }else{
                return position+1;
            }
        }else{
            // Neither optional row: 0 cards, 1 title, doctors at 2 to D+1, title at D+2, goods at
            // D+3, title at D+4 and articles from D+5.
            if(position >= 2 && position < this.homeData.doctor_list.size()+4-2){
                //专家推荐内容
                return 4;
            }else if(position == this.homeData.doctor_list.size()+4-2){
                //为您推荐标题
                return 5;
            }else if(position == this.homeData.doctor_list.size()+5-2){
                //为您推荐内容
                return 6;
            }else if(position == this.homeData.doctor_list.size()+6-2){
                //最新内容标题
                return 7;
            }else if(position >= this.homeData.doctor_list.size()+6-2 && position < this.homeData.doctor_list.size()+6-2+this.homeData.article_list.size()+1){
                return 8;
            }else if(position == 0){
                return 1;
            }else{
                // Only position 1 reaches here, the first title.
                return 3;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Seven fixed rows when both optional rows exist (carousel, cards, banner, three titles,
        // goods strip); each missing optional row removes one. E.g. 2 doctors and 3 articles give
        // 12, 11 or 10. Both lists must be non-null.
        int count=this.homeData.article_list.size()+this.homeData.doctor_list.size()+7;
        if(this.hasBanner&&this.hasSwiper){
            return count;
        }else if(this.hasSwiper&&!this.hasBanner){
            return count-1;
        }else if(this.hasBanner&&!this.hasSwiper){
            return count-1;
        }else{
            return count-2;
        }
    }

    /**
     * Receives the adapter position of a tapped service-card row or title row.
     */
    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    /**
     * Carousel row built from swiper_list image URLs; a tap opens the tapped slide's link in
     * CommonH5Activity.
     */
    class BannerHolder extends RecyclerView.ViewHolder{

        /**
         * Kept by setData so the click handler can look up the tapped slide's link by index.
         */
        private List<SwiperModel> swiperList;

        private Banner banner;
        public BannerHolder(View itemView) {
            super(itemView);

            this.banner=itemView.findViewById(R.id.banner);
            initBanner();
        }

        private void initBanner(){
            // Circle indicators centred, default transition, auto-play every 2000 ms.
            this.banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
            this.banner.setImageLoader(new GlideImageLoader());
            this.banner.setBannerAnimation(Transformer.Default);
            this.banner.isAutoPlay(true);
            this.banner.setDelayTime(2000);
            this.banner.setIndicatorGravity(BannerConfig.CENTER);
            this.banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // A slide with an empty link is shown but does nothing when tapped.
                    if(swiperList.get(position).link.length()==0){
                        return;
                    }

                    Intent intent = new Intent(context, CommonH5Activity.class);
                    intent.putExtra("url",swiperList.get(position).link);
                    context.startActivity(intent);
                }
            });
        }

        /**
         * Called on every bind; it hands the carousel the image URLs in list order and restarts
         * it.
         */
        public void setData(List<SwiperModel> swipers){
            this.swiperList = swipers;
            List<String> imgs = new ArrayList<>();
            for(int i=0;i<swipers.size();i++){
                imgs.add(swipers.get(i).img);
            }
            this.banner.setImages(imgs);
            this.banner.start();
        }
    }

    /**
     * Row with two rounded cards: the first starts an online consultation chat, the second opens
     * appointment booking; a tap elsewhere on the row goes to the item listener.
     */
    class MedicalHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public MedicalHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);; //父布局

            LinearLayout layout1 = itemView.findViewById(R.id.bg1);
            LinearLayout layout2 = itemView.findViewById(R.id.bg2);
            CommonUtils.setRoundBackground(context,layout1,10,context.getResources().getColor(R.color.color_white));
            CommonUtils.setRoundBackground(context,layout2,10,context.getResources().getColor(R.color.color_white));

            //初始化点击事件
            layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestOnlineDoctor();
                }
            });


            layout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context,HomeAppointActivity.class);
                    context.startActivity(intent);
                }
            });
        }

        /**
         * Asks the server for an online doctor and opens a one-to-one chat with the returned user
         * ID, titled "在线问诊".
         */
        private void requestOnlineDoctor(){
            ApiClient2 client2=new ApiClient2(context);
            client2.getOnlineDoctor(new ApiCallback() {
                @Override
                public void onResult(ResModel model) {
                    if(model!=null){
                        // Success casts the reply to OnlineDoctorResModel; other codes show the
                        // server's msg, and a null reply shows a generic retry message.
                        if(model.err == ResModel.ErrorCodeSuccess){
                            OnlineDoctorResModel resModel=(OnlineDoctorResModel)model;
                            ChatInfo chatInfo=new ChatInfo();
                            // 1: 单聊
                            chatInfo.setType(1);
                            chatInfo.setId(resModel.data.userID);
                            chatInfo.setChatName("在线问诊");
                            Intent intent=new Intent(context, ChatActivity.class);
                            intent.putExtra("chatInfo",chatInfo);
                            // NEW_TASK lets startActivity work even when the stored context is not
                            // an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }else{
                            Toast.makeText(context,model.msg,Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(context,"请求失败，请稍后重试...",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }


        @Override
        public void onClick(View v) {
            if(listener!=null){
                // getAdapterPosition gives the row's current position and can be NO_POSITION (-1)
                // during a layout change.
                listener.onItemClick(this.getAdapterPosition());
            }
        }

        /**
         * Nothing to bind: the cards' content comes from the layout.
         */
        public void bind(){

        }
    }

    /**
     * Section heading row; its text is picked in onBindViewHolder from the row's position.
     */
    class TitleHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView titleView;
        public TitleHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView = itemView.findViewById(R.id.title);
        }

        public void setTitle(String title){
            this.titleView.setText(title);
        }

        @Override
        public void onClick(View v) {
            if(listener!=null){
                listener.onItemClick(this.getAdapterPosition());
            }
        }
    }


    /**
     * 专家推荐HViewHolder
     */
    class HomeDoctorHolder extends DoctorViewHolder {

        /**
         * Doctor row for the home list: a tap opens the doctor's appointment detail for today, and
         * the status label and appoint button are taken out of the layout, though bind still
         * writes to them.
         */
        public HomeDoctorHolder(View itemView, Context context) {
            super(itemView, context);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The date is built at tap time as yyyy-MM-dd in the device's default time
                    // zone, so it is the day of the tap.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String date = format.format(new Date(System.currentTimeMillis()));

                    Intent intent = new Intent(HomeAdapter.this.context,AppointDetailActivity.class);
                    // doctor is set by bind, so this handler depends on the row having been bound.
                    intent.putExtra("clinicid",HomeDoctorHolder.this.doctor.clinic_id);
                    intent.putExtra("doctorid",HomeDoctorHolder.this.doctor.doctor_id);
                    intent.putExtra("date",date);
                    HomeAdapter.this.context.startActivity(intent);
                }
            });

            //移除部分
            LinearLayout parent1 = itemView.findViewById(R.id.statusparent);
            LinearLayout parent2 = itemView.findViewById(R.id.btnparent);
            parent1.removeView(this.statusView);
            parent2.removeView(this.appointButton);
        }
    }

    /**
     * 热门推荐
     */
    class RecommendHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;
        private HomeGoodsAdapter adapter;
        /**
         * Horizontal strip of goods; the nested list is created once per holder.
         */
        public RecommendHolder(View itemView) {
            super(itemView);

            this.recyclerView=itemView.findViewById(R.id.rcView);
            initRecycler();
        }

        /**
         * Adapter and layout manager are set up once; bind only swaps in a new goods list, here
         * best_list.
         */
        private void initRecycler(){
            this.adapter=new HomeGoodsAdapter();

            LinearLayoutManager layoutManager=new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            this.recyclerView.setLayoutManager(layoutManager);
            this.recyclerView.setAdapter(this.adapter);
        }

        public void bind(List<GoodsModel> goodsList){
            this.adapter.setGoods(goodsList);
        }
    }

    /**
     * 文章HolderView
     */
    class ArticleHolder extends RecyclerView.ViewHolder {

        /**
         * Set by bind and read by the click handler for the link.
         */
        public ArticleModel article;

        public ImageView imageView;

        public TextView titleView;

        public TextView subtitleView;

        public ArticleHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An article with an empty link does nothing when tapped.
                    if(article.article_link.length()==0){
                        return;
                    }

                    Intent intent = new Intent(context, CommonH5Activity.class);
                    intent.putExtra("url",article.article_link);
                    context.startActivity(intent);
                }
            });
            imageView = itemView.findViewById(R.id.img);
            titleView = itemView.findViewById(R.id.text);
            this.subtitleView = itemView.findViewById(R.id.subtext);
        }

        public void bind(ArticleModel article){
            this.article = article;

            CommonUtils.loadImageSimple(context,this.imageView,true,article.img);
            this.titleView.setText(article.article_title);
            this.subtitleView.setText(article.article_desc);
        }
    }

    /**
     * Single banner image row fed from homeData.banner; a tap opens its link unless the link is
     * empty.
     */
    class SwiperHolder extends RecyclerView.ViewHolder{

        public ImageView imageView;

        private SwiperModel swiper;

        public SwiperHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            this.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(swiper.link.length()==0){
                        return;
                    }

                    Intent intent = new Intent(context,CommonH5Activity.class);
                    intent.putExtra("url",swiper.link);
                    context.startActivity(intent);
                }
            });
        }

        public void bind(SwiperModel swiper){
            this.swiper = swiper;
            CommonUtils.loadImageSimple(context,this.imageView,true,swiper.img);
        }
    }
}
