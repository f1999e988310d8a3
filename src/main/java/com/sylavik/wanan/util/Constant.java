/*
 * Holds the app's shared constants and a few process-wide mutable values in one class. BIZ lists
 * server endpoint paths grouped by feature, mostly relative and ending in .do, and ROOT_URL is the
 * absolute base string beside them. RQ_CODE, USER_INFO and BROADCAST_ACTION name int codes, key
 * strings and action strings. The public static fields and the shopping-cart list are plain shared
 * state with no locking, so any code may read or replace them at any time.
 */
package com.sylavik.wanan.util;

import com.sylavik.wanan.bean.ShopCarCommodityBean;

import java.util.ArrayList;
import java.util.List;

public class Constant {
    /**
     * Ends with a slash while most BIZ paths have none at the front, so appending one of those
     * paths gives a single separator between them.
     */
    public final static String ROOT_URL = "http://203.0.113.1/wisdomWanan/";

    /**
     * Interface fields are implicitly public static final, so each path is a compile-time constant
     * that Java copies into every class using it; changing a value means those classes must be
     * rebuilt too.
     */
    public interface BIZ {
        String GET_USER_INFO = "app/user/getUserInfo.do";
        String GET_MY_SCORE = "app/mallScore/getScoreInfo.do";

        String GET_MESSAGE_LIST = "app/msg/broadlist.do";

        String GET_MESSAGE_DETAIL = "app/msg/broadcast.do";

        /**
         * Order calls come in pairs, with the plain name under app/order and a _GROUP twin under
         * app/oto. The list, cancel, refund and confirm pairs share their last segment, while the
         * detail pair differs (orderDetail.do vs getOrderDetail.do).
         */
        String GET_ORDER_LIST = "app/order/myOrder.do";

        String GET_ORDER_LIST_GROUP = "app/oto/myOrder.do";

        String GET_ORDER_DETAL = "app/order/orderDetail.do";

        String GET_ORDER_DETAL_GROUP = "app/oto/getOrderDetail.do";

        String DO_CANCEL_ORDER = "app/order/cancleOrder.do";
        String DO_CANCEL_ORDER_GROUP = "app/oto/cancleOrder.do";


        String DO_REFUND_ORDER = "app/order/applyRefund.do";
        String DO_REFUND_ORDER_GROUP = "app/oto/applyRefund.do";

        String DO_CONFIRM_ORDER = "app/order/confirmReceipt.do";
        String DO_CONFIRM_ORDER_GROUP = "app/oto/confirmReceipt.do";

        String DO_ORDER_COMMENT = "app/order/orderComment.do";

        String GET_HOTINFO_COMMENT_LIST = "app/comment/getComment.do";

        String DO_COMMENT = "app/comment/publishComment.do";

        String GET_COMMODITY_COMMENT = "app/goods/goodsDetailComment.do";

        String GET_MY_COMMODITY_COMMENT = "app/goods/getMyGoodsCommList.do";

        String DO_MODIFY_USERINFO = "app/user/editUserInfo.do";

        String DO_MODIFY_HEADIMG = "app/user/saveAvatar.do";

        String GET_ADDRESS_LIST = "app/address/userAddr.do";

        String GET_DEFAULT_ADDRESS = "app/address/userDefaultAddr.do";

        String DO_CHECK_DEFAULT_ADDRESS = "app/address/defAddr.do";

        String DO_UPLOAD_ADDRESS = "app/address/saveAddress.do";

        String DELETE_ADDRESS = "app/address/removeAddressById.do";

        String GET_SCORE_RECORD_LIST = "app/score/getScoreHistory.do";

        String GET_RESERVE_LIST = "app/oto/myReservationList.do";

        String USER_PROTOCOL = "app/user/user_protocol.do";

        //  购销方面
        String GET_GENERAL_MENU_LIST = "app/supplyAndDemand/specialClassifyList.do";

        // 供货方面
        String GET_COMMODITY_MENU_LIST = "app/goods/classifyFirst.do";
        String GET_COMMODITY_SUBMENU_LIST = "/app/goods/getClassifyAttribute.do";
        String GET_COMMODITY_LIST = "app/goods/goodsList.do";
        String GET_COMMODITY_LIST2 = "app/goods/classifySec.do";
        String GET_COMMODITY_DETAIL = "app/goods/goodsDetailBase.do";
        String GET_COMMODITY_WEB_LIST = "app/goods/goodsDetailIntro.do";

        //  我的收藏
        String DO_COLLECT = "app/collection/collect.do";
        String GET_MY_COLLECT_LIST = "app/collection/getCollectionList.do";
        String DELETE_MY_COLLECT = "app/collection/removeCollection.do";

        //用户反馈
        String DO_FEEDBACK = "app/appcenter/commitFeedback.do";

        // 购物车
        String DO_JOIN_SHOPCAR = "app/shopping/addcart.do";
        String GET_SHOPCAR_LIST = "app/shopping/myCart.do";

        //  团购
        String GET_GROUP_COMMODITY_LIST = "app/oto/getGoodsList.do";
        String GET_GROUP_COMMODITY_DETAIL = "app/oto/getGoodsDetail.do";
        String GET_GROUP_COMMENT = "app/oto/getCommentList.do";
        String DO_GET_SELL = "app/promotions/getPromtList.do";
        String DO_SUBMIT_GROUP_OREDER = "app/oto/takeOrder.do";


        //  其它商品
        String GET_PRODUCT_LIST = "app/company/getCompanyGoodListByid.do";

        //  帮助
        String DO_GET_HELP = "app/h/helpDetail.do";

        //  广告轮播
        String GET_ADS_LIST = "app/ad/getAds.do";

        //  资讯
        String GET_HEAD_INFO = "app/article/getTodayHeadLineInfo.do";
        String GET_HOTINFO_TYPE = "app/article/listArtClassifys.do";
        String GET_HOTINFO_LIST = "app/article/listArticle.do";
        String GET_HOTINFO_DETAIL = "app/article/articleDetail.do";

        //  最新信息
        String GET_TIP_LIST = "app/tips/getTipsListByAppPage.do";

        //  购物车----------------------------------------
        String DO_DELETE_SHOPCAR = "app/shopping/delcart.do";

        //  房屋信息
        String GET_HOUSEINFO_TYPE = "app/house/houseClassifyList.do";
        String GET_HOUSEINFO_LIST = "app/house/articleHouseList.do";
        String GET_HOUSEINFO_DETAIL = "app/house/articleHouseDetail.do";

        //  餐饮美食
        String GET_FOOD_LIST = "app/oto/otoShopList.do";
        String GET_FOOD_TYPE = "app/company/getCompanyClassFlagList.do";

        //  招聘求职
        String GET_WORK_TYPE = "app/job/getJobClassifyList.do";
        String GET_RECRUIT_LIST = "app/job/getRecruitJobList.do";
        String GET_RECRUIT_DETAIL = "app/job/getRecruitInfo.do";

        String GET_WANT_LIST = "app/job/getWantedJobList.do";
        String GET_WANT_DETAIL = "app/job/getWantedInfo.do";

        String GET_MY_RESUME_INFO = "app/job/getResume.do";

        String DO_SUBMIT_JOB_WANT = "app/job/sendResumeSend.do";
        String DO_SUBMIT_JOB_WANT_SOON = "app/job/sendResumeSendFast.do";
        String DO_UPLOAD_RESUME = "app/job/sendResume.do";
        String DO_SUBMIT_WORK_WANT = "app/job/sendResumeWanted.do";

        //  周边旅游
        String GET_TRAVEL_AGENCY_LIST = "app/agency/getAgencyListByAppPage.do";
        /**
         * Same string as GET_VIEWPOINT_DETAIL_2; the two are edited independently.
         */
        String GET_TRAVEL_AGENCY_DETAIL = "app/agency/queryAgencyById.do";

        //  周边线路
        String GET_LINE_LIST = "app/route/getRouteListByPage.do";
        String GET_LINE_DETAIL = "app/route/queryRouteById.do";

        // 周边景点
        String GET_VIEWSPOT_LIST = "app/hotSpots/getHotSpotsListByPage.do";
        /**
         * Same string as GET_VIEWPOINT_DETAIL, kept as a separate constant.
         */
        String GET_VIEWSPOT_DETAIL = "app/hotSpots/queryHotSpotsById.do";


        String GET_VIEWPOINT_DETAIL_2 = "app/agency/queryAgencyById.do";


        //个人中心
        String GET_ABOUT_US = "app/appcenter/baseinfo.do";
        String GET_SHARE_PARAM = "app/appcenter/shareparam.do";

        //  分站查询
        String GET_AREA_LIST = "app/area/getArea.do";
        String GET_AREA_BY_FLAG = "app/area/getAreaByFlag.do";


        //  生活导览
        String GET_TOOLS_LIST = "app/tools/listTools.do";
        /**
         * Same string as GET_LIFE_SHOP_LIST_DETAIL; the two are edited independently.
         */
        String GET_COMPANY_DETAIL = "app/oto/otoShopDetail.do";
        String GET_COMPANY_DETAIL_TOP = "app/company/companyIndex.do";
        String GET_VIEWSPOT_LIST_2 = "app/agency/getAgencyListByAppPage.do";
        String GET_COMPANY_COMMENT = "app/company/getCommentListByCompanyId.do";
        String GET_COMPANY_COMMODITY_TOP = "app/goods/getGoodAdvertList.do";
        String GET_COMPANY_COMMODITY_LIST = "app/company/getCompanyGoodListByid.do";
        String GET_COMPANY_ACTIVE_LIST = "app/store/companyNews.do";

        //  活动方面
        String GET_PANIC_LIST = "app/promotions/getSpecialActiv.do";

        /**
         * Not the same string as GET_MY_SCORE: it has a leading slash and no .do suffix, so the
         * two cannot be swapped for each other.
         */
        String GET_SCORE_INFO = "/app/mallScore/getScoreInfo";

        //  积分方面
        String DO_DALLEY_SIGN = "app/mallScore/gotoSignPage.do";          //签到按钮

        //  支付方式
        String GET_PAY_TYPE = "app/comm/getEnumList.do";
        /**
         * payOrder.do appears under three prefixes (pay, alipay, wxpay), and DO_WAP_PAY is a
         * fourth path that exists only under alipay.
         */
        String GET_TRANCE_TYPE = "app/express/expressPrice.do";
        String GET_PAYINFO = "app/pay/payOrder.do";
        String GET_PAYINFO_FOR_ALI = "app/alipay/payOrder.do";
        String GET_PAYINFO_FOR_WX = "app/wxpay/payOrder.do";
        String DO_WAP_PAY = "app/alipay/wapPayOrder.do";

        // 提交订单
        String DO_SUBMIT_OREDER = "app/order/submitOrder.do";

        // 生活导览
        String GET_LIFE_SHOP_MENU = "app/oto/firstClassify.do";
        String GET_LIFE_SHOP_LIST = "app/oto/otoShopList.do";
        String GET_LIFE_SHOP_ADDRESS = "app/oto/inNantongArea.do";
        String GET_LIFE_SHOP_COMMENT = "app/oto/shopCommentList.do";
        String GET_LIFE_SHOP_LIST_DETAIL = "app/oto/otoShopDetail.do";
        String DO_LIFE_SHOP_COMMENT = "app/oto/commentShop.do";
        String DO_LIFE_SHOP_ORDER_COMMENT = "app/oto/commentGoods.do";

        // 用户注册登录
        String DO_LOGIN = "app/user/login.do";
        String DO_REG = "app/user/userRegister.do";
        String DO_REREG = "app/user/retrievePassword.do";
        String GET_REG_CODE = "app/user/sendRegCode.do";
        String GET_VERSION_CODE = "app/appcenter/upgradeInfo.do";


        // 景点
        String GET_VIEWPOINT_LIST = "app/hotSpots/getHotSpotsListByPage.do";
        String GET_VIEWPOINT_DETAIL = "app/hotSpots/queryHotSpotsById.do";


        //  秒杀
        String GET_SELL_LIST = "app/promotions/getGoodsListByActId.do";
        String GET_ACT_COMMODITY_DETAIL = "app/promotions/getActGoodsDetail.do";

        //  积分
        String GET_SCORE_COMMODITY_LIST = "app/mallScoreExchange/scoreGoodsList.do";
        String GET_SCORE_COMMODITY = "app/mallScoreExchange/scoreGoodsDetail.do";
        String DO_SUBMIT_EXCHANGE_CHECK = "app/mallScoreExchange/validExchange.do";
        String DO_SUBMIT_EXCHANGE = "app/mallScoreExchange/exchange.do";
        String GET_EXCHANGE_RECORD_LIST = "app/mallScoreExchange/exchangeRecord.do";

        //  抽奖
        String DO_CHOUJIANG = "app/lottery/turntable.do";

        // 预定
        String DO_SUBMIT_RESERVE = "app/oto/reservation.do";
        String GET_RESERVE_DETAIL = "app/oto/getReservationDetail.do";
        String DO_BOOK_COMPLETE = "app/oto/completeReservation.do";
        String DO_BOOK_CANCEL = "app/oto/closeReservation.do";
        String DO_BOOK_COMMENT = "app/oto/commentReservation.do";


    }

    /**
     * Three distinct ints from 1001 to 1003; a new code needs an unused value so that comparisons
     * can still tell the codes apart.
     */
    public interface RQ_CODE {
        int REFRESH = 1001;
        int FINISH = 1002;
        int GET_DISCOUNT = 1003;
    }

    /**
     * Each value is the literal key string wherever these names are read or written. Changing one
     * means anything stored or looked up under the old string no longer matches the new one.
     */
    public interface USER_INFO {
        String TICKET = "ticket";
        String NOT_FRIST_IN = "not_frist_in";
        String UID = "uid";
        String USER_NAME = "user_name";
        String HEAD_IMG_URL = "head_img_url";
        String NICK_NAME = "nick_name";
        String PASSWORD = "password";
        String USER_SCORE = "user_score";
    }

    /**
     * Every value is its constant's name in lower case, spelling included (refrund), so a new
     * action that follows this rule stays unique as long as its name is unique.
     */
    public interface BROADCAST_ACTION {
        /**
         * 需要刷新积分
         */
        String REFRESH_SCORE = "refresh_score";

        /**
         * 刷新用户中心
         */
        String REFRESH_F3 = "refresh_f3";

        /**
         * 刷新用户信息
         */
        String REFRESH_USERINFO = "refresh_userinfo";

        /**
         * 刷新地址列表
         */
        String REFRESH_ADDRESS = "refresh_address";

        /**
         * 订单退款刷新
         */
        String REFRESH_ORDER_REFRUND = "refresh_order_refrund";

        /**
         * 订单取消刷新
         */
        String REFRESH_ORDER_CANCEL = "refresh_order_cancel";
        /**
         * 订单评价刷新
         */
        String REFRESH_ORDER_COMMENT = "refresh_order_comment";
        /**
         * 店铺评价刷新
         */
        String REFRESH_LIFESHOP_COMMENT = "refresh_lifeshop_comment";
        /**
         * 订单确认收货刷新
         */
        String REFRESH_ORDER_CONFIRM = "refresh_order_confirm";
        /**
         * 刷新店铺收藏列表
         */
        String REFRESH_SHOP_COL = "refresh_shop_col";
        /**
         * 订单支付宝支付结果
         */
        String ALI_PAY_RESULT = "ali_pay_result";
        /**
         * 订单微信支付结果
         */
        String WX_PAY_RESULT = "wx_pay_result";

        String ORDER_SUBMIT_SUCCESS = "order_submit_success";

        String EXIT_USER = "exit_user";
    }

    /**
     * These cache strings start empty rather than null, so a read before any assignment gets ""
     * and calls such as equals or length work without a null check.
     */
    public static String supply_type_list = "";
    public static String buy_type_list = "";

    public static String city_list = "";
    public static String ads_for_shop = "";
    public static String ads_for_score = "";
    public static String ads_for_hotinfo = "";
    public static String ads_for_group = "";
    public static String commodity_classify_list = "";

    /**
     * Unlike the strings above, gpsX and gpsY have no initializer and stay null until some code
     * assigns them.
     */
    public static String gpsX;
    public static String gpsY;
    /**
     * deaultCity and locationCity both start as 全部 ("all"), and locationCode starts as the string
     * "0", not as a number.
     */
    public static String deaultCity = "全部";
    public static String locationCity = "全部";
    public static String locationCode = "0";

    /**
     * Starts as an empty ArrayList, so getSccblist returns a non-null list unless setSccblist is
     * later given null.
     */
    private static List<ShopCarCommodityBean> sccblist = new ArrayList<>();

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes items changes
     * the shared cart for everyone.
     */
    public  static  List<ShopCarCommodityBean> getSccblist() {
        return sccblist;
    }

    /**
     * Stores the caller's reference without copying, so later changes the caller makes to that
     * list show through getSccblist, and passing null makes getSccblist return null.
     */
    public static void setSccblist(List<ShopCarCommodityBean> sccblist) {
        Constant.sccblist = sccblist;
    }
}
