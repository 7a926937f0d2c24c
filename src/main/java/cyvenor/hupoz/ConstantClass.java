/*
 * Holds the app's shared constants (request, page and notification codes, server commands and
 * URLs, storage paths, length limits and page sizes) plus static helpers for images, time text,
 * layout units, direction and distance. The three network image loaders build a URL from
 * AVATAR_BASE_URL and a relative path, read the whole body into memory, decode it, optionally
 * scale it, and save the raw bytes under IMAGE_BASE_PATH named by the String hash code of that
 * relative path. deleteBitmapFileInSd hashes names the same way, while isFileExist and the load
 * methods expect a name already in that form. Screen-based sizing reads StaticClass.windowWidth
 * and windowHeight, so those must be set before any sizing helper runs. Both memory-cache helpers
 * lock on StaticClass.lruCache, and moreTextInit must tag a footer view before footerViewShowOrNot
 * reads that tag.
 */
package cyvenor.hupoz;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 常量类
 */
public class ConstantClass {
    //反馈信件地址；
    public static final String ANDROID_HUPOZ_EMAIL = "feedback@mail.example";

    // 我的消息的单页
    public static final int MESSAGE_NUM = 40;

    //开始年份
    public static final int START_YEAR = 1990;
    //结束年份
    public static final int END_YEAR = 2100;

    public static final String DAIPI_STRING = "http://192.168.100.120";

    //地球半径，单位米
    public static int EARTH_RADIUS = 6378137;

    // 默认回复文字
    public static final String DEFAULT_REPLY = "这个家伙很懒，神马都木有说";

    /**
     * Shares the 100 to 134 code range with the request, page and notification codes below; no
     * value in that range is used twice.
     */
    public static final int CLOSE_COMMAND = 132;

    //内存cache大小，10MB；
    public static final int CACHE_SIZE = 10*1024*1024;

    public static final int RADIO_BUTTON_ANIMATION_TIME = 400;

    //拍照照片的大小，单位dp
    public static final int PHOTO_SIZE = 100;
    //发送照片的最大边长
    public static final int SEND_PHOTO_MAX_SIZE = 427;
    //拍照压缩比
    public static final int PHOTO_COMPRESS_RATIO = 40;
    //图片的最大边长
    public static final int IMAGE_SIZE_MAX = 640;

    //头像的大小
    public static final int AVATAR_SIZE_46 = 46;
    public static final int AVATAR_SIZE_60 = 60;
    public static final int AVATAR_SIZE_70 = 70;
    //发送头像的最大边长
    public static final int SEND_AVATAR_MAX_SIZE = 134;
    //头像压缩比，100为不压缩；
    public static final int AVATAR_COMPRESS_RATIO = 90;

    //性别：男
    public static final int SEX_MALE = 1;
    //性别：女；MALE = FEMALE + 1；
    public static final int SEX_FEMALE = 0;

    public static final int NOTIFICATION_FLIRT = 127;

    //关于相机和照片处理方面
    public static final int CAPTURE_IMAGE = 100;
    /**
     * Image request codes 100 to 102 sit just below the page codes, which start at 103, so one
     * switch over a returned code can tell them apart.
     */
    public static final int SELECT_IMAGE = 101;
    public static final int GRAFFITI_IMAGE = 102;

    //升级用来通知安装包下载完毕以及下载中；
    public static final  int UPDATE_APK_ING = 133;
    public static final  int UPDATE_APK_DONE = 134;

    //四个方向
    public static final int NORTH = 200;
    /**
     * The four direction codes are what getDirection returns, not angles; only NORTH through WEST,
     * 200 to 203, are produced.
     */
    public static final int EAST = 201;
    public static final int SOUTH = 202;
    public static final int WEST = 203;

    //传感器触发门槛值
    public static final int ACCELERATE_THRESHOLD_HIGH = 18;
    public static final int ACCELERATE_THRESHOLD_LOW = 15;

    // 程序中Activity的标识，主要用于启动新的Activity
    public static final int FLIRT_REPLYPAGE = 106;//查看所有留言页面；也用于Flirt回复新的页面
    /**
     * Page codes are listed out of numeric order but run without gaps from 103 to 126, with 113 to
     * 115 declared further down.
     */
    public static final int MESSAGE_SINGLE_PAGE = 104;//私信界面，
    public static final int WRITE_FLIRT = 105;//写开往的界面
    public static final int WRITE_MESSAGE = 103;//写私信的界面
    public static final int REGISTER_PAGE = 107;//注册界面
    public static final int IMPULSE_SINGLE_PAGE = 109;// 查看一条冲动；
    public static final int WRITE_IMPULSE = 108;// 写冲动的界面；；
    public static final int PROFILE = 112;// 设置或者更新个人信息；；
    public static final int AUGMENTED_REALITY = 111;// 增强现实界面；；
    public static final int WRITE_ANONYMOUS_MESSAGE = 116;// 写匿名信；；
    public static final int WRITE_IMPULSE_REPLY = 110;// 写冲动回复的界面；；
    public static final int PR_PAGE = 117;// PR界面；；
    public static final int INFO_PAGE = 118;// 个人资料的界面；；
    public static final int IMPULSE_MAIN_PAGE = 119;// 冲动主页面；；
    public static final int AVATAR_WALL = 120;// 头像墙；；
    public static final int AVATAR_CHOOSE_PAGE = 121;// 选择头像；；
    public static final int MAIN_PAGE = 122;// 主页；；
    public static final int EMAIL_PAGE = 123;
    public static final int FILTER_PAGE = 124;
    public static final int OTHER_INFO_PAGE = 125;// 他人资料；；
    public static final int SHIGUANG_OF_OTHER_PAGE = 126;

    public static final int ANONYMOUS_MESSAGE_MAIN_PAGE = 113;// 匿名信的主页面；；
    public static final int ANONYMOUS_MESSAGE_IN_ONE_FLIRT = 114;
    public static final int ANONYMOUS_MESSAGE_ON_ONE_FLIRT_WITH_ONE_USER = 115;

    /**
     * Notification codes 127 to 131 continue directly after the page codes and stay distinct from
     * them.
     */
    public static final int NOTIFICATION_MESSAGE_REPLY = 128;
    public static final int NOTIFICATION_IMPULSE_REPLY = 129;
    public static final int NOTIFICATION_FLIRT_REPLY = 130;
    public static final int NOTIFICATION_DATA_REPLY = 131;

    // 向服务器发送的命令分类
    public static final String REGISTER_CMD = "register";//注册命令标识；
    public static final String LOGIN_CMD = "login";//登陆命令标识；
    public static final String UPDATE_LOCATION_CMD = "updateLocation";//更新位置命令；
    public static final String FLIRT_CMD = "flirt";//开往页面的初始化命令；
    public static final String FLIRT_REFRESH_CMD = "flirtrefresh";//开往页面刷新命令；
    public static final String FLIRT_MORE_CMD = "flirtmore";//开往页面加多命令；
    public static final String SEND_FLIRT_CMD = "sendflirt";//发送开往内容；
    public static final String REFRESH_FLIRT_REPLY_CMD = "refreshflirtreply";//查看开往回复的刷新命令
    public static final String MORE_MY_FLIRTS_CMD = "moreMyFlirts";//查看我的开往的加多命令
    public static final String REFRESH_MY_FLIRTS_CMD = "refreshMyFlirts";//查看我的开往的刷新命令
    public static final String REFRESH_MY_TWEETS_CMD = "refreshMyTweets";//查看我的信息的刷新命令
    public static final String MY_FLIRTS_CMD = "myFlirts";//查看我的开往请求；
    public static final String ONE_FLIRT_CMD = "flirtInfo";//查看一条开往的请求；
    public static final String SEND_FLIRTREPLY_CMD = "sendflirtreply";//发送开往的回复请求；
    public static final String READ_FLIRT_REPLY_CMD = "readflirtreply";//读取开往的回复请求；
    public static final String READ_MORE_FLIRT_REPLY_CMD = "readmoreflirtreply";//读取更多开往的回复请求；
    public static final String IMPULSE_MAIN_CMD = "impulsemain";
    public static final String IMPULSE_MORE_CMD = "impulsemore";
    public static final String IMPULSE_REFRESH_CMD = "impulseRefresh";
    public static final String ONE_IMPULSE_CMD = "impulseInfo";
    public static final String SEND_IMPULSE_CMD = "sendimpulse";
    public static final String IMPULSE_REPLY_CMD = "impulsereply";
    public static final String SEND_IMPULSE_REPLY_CMD = "sendimpulsereply";
    public static final String IMPULSE_REPLY_MORE_CMD = "impulsereplymore";
    public static final String IMPULSE_REPLY_REFRESH_CMD = "impulsereplyRefresh";
    public static final String WRITE_ANONYMOUS_MESSAGE_CMD = "addAMsg";
    public static final String USER_INFO_CMD = "userInfo";
    public static final String AVATAR_UPLOAD_CMD = "upfile";
    public static final String PHOTO_UPLOAD_CMD = "uptwfile";
    public static final String PR_CMD = "pr";
    public static final String SEND_MESSAGE_CMD = "sendmessage";
    public static final String  READ_MESSAGE_MAIN_CMD = "readmessagemain";
    public static final String  READ_MESSAGE_SINGLE_CMD = "getMsgWithUser";
    public static final String  READ_MORE_MESSAGE_SINGLE_CMD = "moreMsgWithUser";
    public static final String  REFRESH_MESSAGE_SINGLE_CMD = "refreshMsgWithUser";
    public static final String  REGISTERSEX_CMD = "registersex";//注册的时候更新性别;
    public static final String  CAMPUS_CMD = "getCampuses";//获取校园列表;

    public static final String  COLLEGE_CMD = "getColleges";//获取学院列表;
    public static final String  CHECKPOS_CMD = "checkpos";//偏移矫正；
    public static final String  FLIRTPOLLING_CMD = "flirtpolling";//开往轮询；
    public static final String  C2DM_CMD = "updateAndroidToken";//更新推送token；
    public static final String  MY_TWEETS_CMD = "myTweets";// 我的tweets
    public static final String  MORE_MY_TWEETS = "moreMyTweets";// 更多我的tweets
    public static final String  AR_NEARBY_CMD = "ar";// 获取附近的点
    public static final String  NEARBY_CMD = "nearby";// 获取附近的点
    public static final String  CELLPHONESTRIKE_CMD = "cellphonestrike";
    public static final String  ANONYMOUS_MESSAGE_CMD = "flirtsWithMsg";

    public static final String  ANONYMOUS_MESSAGE_WITH_USER = "aMsgWithUser";
    public static final String  ANONYMOUS_MESSAGE_WITH_USER_REFRESH = "aMsgWithUserRefresh";
    public static final String  ANONYMOUS_MESSAGE_WITH_USER_MORE = "aMsgWithUserMore";

    // 推送使用的账号
    public static final String C2DM_ACCOUNT = "push.account@mail.example";

    // 向服务器发送请求的基本URL
    public static final String LOCAL_SERVER = "http://devserver.example";
    public static final String HOME_URL = "http://www.site.example";
    /**
     * These paths are computed once, at class load, from the external storage root; each ends in a
     * slash so a bare file name can be appended directly.
     */
    public static final String DISK_CACHE_DIR = Environment.getExternalStorageDirectory()+"/hupoz/image_cache/";
    public static final String IMAGE_BASE_PATH = Environment.getExternalStorageDirectory()+"/hupoz/image/";
    public static final String APK_BASE_PATH = Environment.getExternalStorageDirectory()+"/hupoz/apk/";
    /**
     * 1024*1024*10 = 10485760 bytes, the same value as CACHE_SIZE.
     */
    public static final int DISK_CACHE_SIZE = 1024*1024*10;
    public static final String AVATAR_BASE_URL = "http://www.site.example/static/";//用户头像初始URL
    public static final String LOGIN_URL = "https://www.site.example/mobile/login";//用户登陆URL，注意：注册和登陆使用的是同一url，只是使用的命令不同
    public static final String REGISTER_URL = "https://www.site.example/mobile/login";//用户注册URL，注意：注册和登陆使用的是同一url，只是使用的命令不同
    public static final String FLIRT_URL = "http://www.site.example/mobile/main";//有关开往的URL，除了发送开往不是
    public static final String ONE_FLIRT_URL = "http://www.site.example/mobile/flirtInfo";//单条开往的URL
    public static final String USER_INFO_URL = "http://www.site.example/mobile/userInfo";//用户信息的URL
    public static final String FLIRT_MORE_URL = "http://www.site.example/mobile/main";//更多开往的URL
    public static final String MY_FLIRTS_URL = "http://www.site.example/mobile/myFlirts";//我的开往页面URL
    public static final String NEARBY_USERS_URL = "http://www.site.example/mobile/nearbyUsers";//陌生人URL
    public static final String SEND_FLIRT_URL = "http://www.site.example/mobile/flirt";//发送开往URL
    public static final String VERSION_URL = "http://www.site.example/mobile/version";//检测版本url
    public static final String UPDATE_LOCATION_URL = "http://www.site.example/mobile/location";//更新位置的URL
    public static final String GEO_CORRECTION_URL = "http://www.site.example/mobile/checkpos";//偏移矫正的URL
    public static final String MESSAGE_URL = "http://www.site.example/mobile/msg";//有关私信的URL
    public static final String MESSAGE_SINGLEPAGE_URL = "http://www.site.example/mobile/msg";//有关私信单页面的URL
    public static final String MESSAGE_SEND_URL = "http://www.site.example/mobile/msg";//发送私信的URL
    public static final String FLIRT_ADDRESS_URL = "http://www.site.example/Mlogin";//开往的地址
    public static final String PR_URL = "http://www.site.example/mobile/pr";// PR
    public static final String C2DM_URL = "http://www.site.example/mobile/token";// 推送token
    public static final String IMPULSE_URL = "http://www.site.example/mobile/impulse";//所有冲动的URL
    public static final String IMPULSE_MAINPAGE_URL = "http://www.site.example/mobile/impulse";//冲动主页的URL
    public static final String IMAGE_UPLOAD_URL = "http://www.site.example/mobile/upload";//图片上传的URL
    public static final String MY_IMPULSE_URL = "http://www.site.example/mobile/myImpulse";//我的冲动
    public static final String IMPULSE_SEND_URL = "http://www.site.example/mobile/impulse";//发送冲动
    public static final String ONE_IMPULSE_URL = "http://www.site.example/mobile/impulseInfo";//单条冲动
    public static final String ANONYMOUS_MESSAGE_URL = "http://www.site.example/mobile/amsg";//匿名信

    //数据库常量；
    public static final String DB_NAME = "hupoz.db";
    public static final String USER_TABLE_NAME = "userInfoTable";
    public static final String USERS_IN_FLIRT = "usersInFlirt";

    // 定义要发送字段的最大长度常量：
    public static final int USERNAME_LENGTH_MAX = 10;
    public static final int USERNAME_LENGTH_MIN = 2;
    public static final int PASSWORD_LENGTH_MAX = 20;
    public static final int PASSWORD_LENGTH_MIN = 6;

    // 定义服务器发送数据时的正则常量：
    public static final  String USERNAME_REGULAR_EXPRESSION = "^\\w*$";
    /**
     * Accepts one or more of the listed characters, an @, a domain, then a final part of 2 to 4
     * letters only, so a longer final part does not match; the pattern carries no anchors, so
     * whether the whole input must match depends on the matcher call used.
     */
    public static final  String EMAIL_REGULAR_EXPRESSION = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";

    // 时间间隔与服务相关常量：
    public static final int WELCOME_ACTIVITY_TIME_SPAN = 1000;
    public static final  String SERVICE_FLIRT_POLLING = "flirtpollingservice";
    /**
     * Ten times WELCOME_ACTIVITY_TIME_SPAN; both values are plain ints with no unit attached here.
     */
    public static final  int FLIRT_POLLING_TIME_SPAN = 10000;

    /**
     * 自定义错误码
     */
    //返回值：URL不合法；
    public static final int ERROR_URL_ILEGAL = -2;
    //返回值：编码不支持；
    public static final int ERROR_ENCODETYPE_UNSUPPORT = -3;
    //返回值：http请求出现问题；
    public static final int ERROR_HTTP_PROTOCOL = -4;
    //返回值：服务器没有响应；
    public static final int ERROR_HTTP_SERVER_NORESPONSE = -5;
    //返回值：JSON出错；
    public static final int ERROR_JSON = -5;


    // 内容长度上限：
    public static final int FLIRT_CONTENT_LENGTH_MAX = 180;
    public static final int FLIRT_REPLY_LENGTH_MAX = 120;
    public static final int IMPULSE_CONTENT_LENGTH_MAX = 180;
    public static final int IMPULSE_REPLY_LENGTH_MAX = 120;

    // 注意，这是整个页面的常量，所以以下两个最好共同使用；
    public static final int MESSAGE_INIT_NUM = 40;// 页面初始化的新建对象
    public static final int MESSAGE_REFRESH_NUM = 40;// 页面刷新给对象增加的新建对象
    public static final int MESSAGE_MORE_NUM = 40;// 页面更多给对象增加的新建对象

    //可公开的常量；
    public static final int FLIRT_INIT_NUM = 40;
    /**
     * Every list page size below is 40, so initial, refresh and more requests ask for batches of
     * the same size.
     */
    public static final int FLIRT_MORE_NUM = 40;
    public static final int FLIRT_REFRESH_NUM = 40;
    public static final int REFLIRT_NUM = 40;
    public static final int IMPULSE_MORE_NUM = 40;
    public static final int IMPULSE_REFRESH_NUM = 40;
    public static final int IMPULSE_INIT_NUM = 40;
    public static final int IMPULSE_REPLY_REFRESH_NUM = 40;
    public static final int IMPULSE_REPLY_MORE_NUM = 40;
    public static final int IMPULSE_REPLY_INIT_NUM = 40;
    public static final int ANONYMOUS_MESSAGE_INIT_NUM = 40;
    public static final int ANONYMOUS_MESSAGE_MORE_NUM = 40;
    public static final int ANONYMOUS_MESSAGE_REFRESH_NUM = 40;
    public static final int FLIRT_REPLY_NUM = 40;
    public static final int FLIRT_REPLY_REFRESH_NUM = 40;
    public static final int FLIRT_REPLY_MORE_NUM = 40;

    public static final int DESCRIPTION_LENGTH_MAX = 18;

    // 定义地点的最大长度常量：
    public static final int MEETLOCATION_LENGTH_MAX = 14;
    public static final int MESSAGE_LENGTH_MAX = 60;

    /**
     * The private constructor blocks instantiation; every member is static and is reached through
     * the class name.
     */
    private ConstantClass() {}

    /**
     * 把时间转为显示用的字符串：
     * 大于一天的值视为秒级时间戳，显示为日期；否则视为距今的秒数，显示为多久之前
     */
    public static final String getTime(long time){
        long sendTime;
      String timeOut;

        // Values above one day (86400) are taken as a Unix time in seconds, and anything up to and
        // including 86400 as an age in seconds; exactly 86400 therefore prints "24小时前".
        if(time>86400) {
            // Seconds become milliseconds because the Date constructor expects milliseconds since
            // the epoch.
            sendTime=time*1000;
            // A new formatter is made on each call and formats in the device's default time zone;
            // the pattern leaves out the year.
            SimpleDateFormat formatterDateFormat = new SimpleDateFormat("MM-dd HH:mm");
            Date sendDate = new Date(sendTime);
            timeOut = formatterDateFormat.format(sendDate);
        }
        else{
            sendTime = time;
             // The relative branch truncates, so 59 gives "59秒钟前", 150 gives "2分钟前" and 3700 gives
             // "1小时前".
             if (sendTime < 60) {
                timeOut = sendTime + "秒钟前";
            } else if (sendTime >= 60 && sendTime < 3600) {
                timeOut = sendTime / 60 + "分钟前";
            } else {
                timeOut = sendTime / 3600 + "小时前";
            }
       }
        return timeOut;
    }

    public static  final long changeTimeFormatToLong(String timeString){
        long seconds = -1;//失败时候默认是-1;
        // Parsing uses the default time zone, and a string that does not fit "yyyy-MM-dd HH:mm"
        // throws ParseException, which is swallowed so the -1 default is returned.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try
        {
            java.util.Date date = dateFormat.parse(timeString);
            // getTime returns milliseconds and the integer division drops them, giving whole
            // seconds that match what getTime expects for its timestamp branch.
            seconds = date.getTime()/1000;
        }catch (ParseException e){
        }
        return  seconds;
   }

	/*
	  * 根据图片的url路径获得Bitmap对象，缩放为picSize(dp)见方；
	  *  图片破裂的话，直接返回null；
	  */
    public static final Bitmap getSmallPhotoFromNet(String imageTempUrl, int picSize, Context context){
        // The URL is concatenated before the null check, but it is only used inside the non-null
        // branch.
        String imageUrl = AVATAR_BASE_URL+imageTempUrl;
        Bitmap photoSmallBitmap = null;//图片破裂的话，直接返回null；

        if(imageTempUrl==null){
            //该用户没有头像
        }
        else{
            // The requested side is converted once from dp to pixels; at density 2.0 a picSize of
            // 46 gives 92 pixels.
            float realBitmapSize = ConstantClass.dp2px(context, picSize);
            URL myFileUrl;
            HttpURLConnection conn = null;
            try{
                // Only the last path segment is URL-encoded and earlier segments are kept as
                // given; with URLEncoder a space becomes "+", so "x/a b.jpg" turns into
                // "x/a+b.jpg".
                int index = imageUrl.lastIndexOf("/");
                String srt1 = imageUrl.substring(index+1);
                String srt2 = imageUrl.substring(0, index+1);
                String outcomeUrl = srt2+URLEncoder.encode(srt1);
                myFileUrl = new URL(outcomeUrl);
                // The connection and read run on the calling thread and block until the download
                // finishes.
                conn = (HttpURLConnection)myFileUrl.openConnection();
                conn.connect();
                // Any status other than 200 skips the body and leaves the result null.
                if(conn.getResponseCode()==200){
                    InputStream is = conn.getInputStream();
                    byte[] totalBytes;
                    int imageLength;
                    if(is == null){
                        return null;
                    }
                    // A negative content length means the size is unknown; this method then skips
                    // the body and returns null without logging.
                    if((imageLength = conn.getContentLength()) >= 0){
                        totalBytes = new byte[imageLength];
                        byte[] buffer = new byte[512];
                        int readCount;
                        int destPos = 0;
                        while (true){
                            // Each read asks for at most 512 bytes and never more than the space
                            // left, so once the array is full the requested length is 0, read
                            // returns 0, and the loop ends; a stream that ends early leaves the
                            // tail of the array zero-filled.
                            readCount = is.read(buffer, 0, Math.min(buffer.length, totalBytes.length - destPos));
                            if(readCount <= 0){
                                break;
                            }else{
                                System.arraycopy(buffer, 0, totalBytes, destPos, readCount);
                                destPos += readCount;
                            }
                        }
                        // BitmapFactory returns null for bytes it cannot decode, which is reported
                        // to the caller as a null result.
                        photoSmallBitmap = BitmapFactory.decodeByteArray(totalBytes, 0, totalBytes.length);
                        if(photoSmallBitmap == null){
                            return null;
                        }
                        // Width and height are both set to the same pixel size, so a non-square
                        // image is stretched into a square.
                        photoSmallBitmap = Bitmap.createScaledBitmap(photoSmallBitmap, (int)realBitmapSize, (int)realBitmapSize, false);

                        // The cache file name is the hash code of the relative path, not of the
                        // full URL, and may start with a minus sign; the boolean from saveDataToSd
                        // is ignored, so a failed write still returns the bitmap.
                        String hashString = imageTempUrl;
                        String generatesTempFileName = (hashString.hashCode())+"";
                        saveDataToSd(generatesTempFileName,totalBytes);

                    }
                }
            }catch (MalformedURLException e){
            	// On either exception the method logs and falls through to the return, which
            	// yields null when the failure happened before decoding.
            	Log.v("constant页面", "读取图片缩略图出错！");
            }catch (IOException e2){
            	Log.v("constant页面", "读取图片缩略图出错！");
            }finally{
                // The finally block also runs for the early null returns inside the try, so the
                // connection is disconnected on every path once it has been opened.
                if(conn != null){
                    conn.disconnect();
                }
            }
        }

        return photoSmallBitmap;
    }

    /*
	  * 根据图片的url路径获得Bitmap对象；
	  *  图片破裂的话，直接返回null
     * 图片缩放为以屏幕短边为边长的正方形
	  */
    public static final Bitmap getNormalPhotoFromNet(String imageTempUrl){
        String imageUrl = AVATAR_BASE_URL+imageTempUrl;
        Bitmap photoNormalBitmap = null;//图片破裂的话，直接返回null

        if(imageTempUrl==null){
            //该用户没有头像

        }else{
            URL myFileUrl;
            HttpURLConnection conn = null;
            try{
                int index = imageUrl.lastIndexOf("/");
                String srt1 = imageUrl.substring(index+1);
                String srt2 = imageUrl.substring(0, index+1);
                String outcomeUrl = srt2+URLEncoder.encode(srt1);
                myFileUrl = new URL(outcomeUrl);
                conn = (HttpURLConnection)myFileUrl.openConnection();
                 conn.setDoInput(true);
                conn.connect();
                if(conn.getResponseCode()==200){
                    InputStream is = conn.getInputStream();
                    byte[] totalBytes;
                    int imageLength;
                    if(is == null){
                        return null;
                    }
                    // Unlike the small-photo loader, this one stops explicitly on an unknown
                    // length instead of nesting the body under a check.
                    imageLength = conn.getContentLength();
                    // 长度未知时无法分配缓冲区
                    if(imageLength < 0){
                        return null;
                    }
                    totalBytes = new byte[imageLength];
                    byte[] buffer = new byte[512];
                    int readCount;
                    int destPos = 0;
                    while (true){
                        readCount = is.read(buffer, 0, Math.min(buffer.length, totalBytes.length - destPos));
                        if(readCount <= 0){
                            break;
                        }else{
                            System.arraycopy(buffer, 0, totalBytes, destPos, readCount);
                            destPos += readCount;
                        }
                    }
                    // The full-size decode is kept in its own variable so it can be released once
                    // the scaled copy exists.
                    Bitmap decodedBitmap = BitmapFactory.decodeByteArray(totalBytes, 0, totalBytes.length);


                    if(decodedBitmap == null){
                        return null;
                    }
                    // The side is the shorter screen dimension; on a 720x1280 window the picture
                    // becomes 720x720 whatever its aspect ratio.
                    int snappedSize = (StaticClass.windowHeight>=StaticClass.windowWidth) ? StaticClass.windowWidth:StaticClass.windowHeight;
                    photoNormalBitmap = Bitmap.createScaledBitmap(decodedBitmap,snappedSize, snappedSize, false);
                    decodedBitmap.recycle();

                    String hashString = imageTempUrl;
                    String generatesTempFileName = (hashString.hashCode())+"";
                    saveDataToSd(generatesTempFileName,totalBytes);


                }

            }catch (MalformedURLException e){
                Log.v("constant页面", "读取图片缩略图出错！");
            }catch (IOException e2){
                Log.v("constant页面", "读取图片缩略图出错！");
            }finally{
                if(conn != null){
                    conn.disconnect();
                }
            }
        }
        return photoNormalBitmap;
    }

    /*
	  * 根据图片的url路径获得Bitmap对象，不做缩放；
	  *  图片破裂的话，直接返回null
	  */
    public static final Bitmap getRawImageFromNet(String imageTempUrl){
        String imageUrl = AVATAR_BASE_URL+imageTempUrl;
        Bitmap photoRawBitmap = null;//图片破裂的话，直接返回null

        if(imageTempUrl==null){
            //该用户没有头像

        }else{
            URL myFileUrl;
            HttpURLConnection conn = null;
            try{
                int index = imageUrl.lastIndexOf("/");
                String srt1 = imageUrl.substring(index+1);
                String srt2 = imageUrl.substring(0, index+1);
                String outcomeUrl = srt2+URLEncoder.encode(srt1);
                myFileUrl = new URL(outcomeUrl);
                conn = (HttpURLConnection)myFileUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                if(conn.getResponseCode()==200){
                    InputStream is = conn.getInputStream();
                    byte[] totalBytes;
                    int imageLength;
                    if(is == null){
                        return null;
                    }
                    imageLength = conn.getContentLength();
                    // 长度未知时无法分配缓冲区
                    if(imageLength < 0){
                        return null;
                    }
                    totalBytes = new byte[imageLength];
                    byte[] buffer = new byte[512];
                    int readCount;
                    int destPos = 0;
                    while (true){
                        readCount = is.read(buffer, 0, Math.min(buffer.length, totalBytes.length - destPos));
                        if(readCount <= 0){
                            break;
                        }else{
                            System.arraycopy(buffer, 0, totalBytes, destPos, readCount);
                            destPos += readCount;
                        }
                    }
                    // No scaling is applied, so a large picture stays at full decoded size in
                    // memory.
                    photoRawBitmap = BitmapFactory.decodeByteArray(totalBytes, 0, totalBytes.length);
                    if(photoRawBitmap == null){
                        return null;
                    }

                    String hashString = imageTempUrl;
                    String generatesTempFileName = (hashString.hashCode())+"";
                    saveDataToSd(generatesTempFileName,totalBytes);
                }

            }catch (MalformedURLException e){
                Log.v("constant页面", "读取图片缩略图出错！");
            }catch (IOException e2){
                Log.v("constant页面", "读取图片缩略图出错！");
            }finally{
                if(conn != null){
                    conn.disconnect();
                }
            }
        }
        return photoRawBitmap;
    }

    /**
     * 把数据存入sdcard的图片目录
     * @param inputPath 文件名，相对IMAGE_BASE_PATH
     * @param inputStream 字节数据
     * @return 是否存储完毕
     */
    public static final boolean saveDataToSd(String inputPath,byte[] inputStream){
        boolean isDone = false;
        // inputPath is appended as given, so callers pass the hashed name used by the network
        // loaders.
        String path = IMAGE_BASE_PATH+inputPath;
        File imageFile = new File(path);
        // createNewFile throws IOException when the directory is missing, and the method then
        // returns false without creating any directory.
        if(!imageFile.exists()){
            try {
                imageFile.createNewFile();
            } catch (IOException e) {
                return isDone;
            }
        }
        try{
            // Opening the stream without append mode truncates an existing file, so a second save
            // replaces the earlier bytes.
            FileOutputStream fout = new FileOutputStream(path);
            fout.write(inputStream);
            fout.flush();
            fout.close();
            isDone = true;
        }catch(FileNotFoundException e){

        }catch(IOException e){

        }
        return isDone;
    }

    /*
     * 根据 inputPath 和 inputBitmap保存图片数据到sdcard
      * 宽或高小于fixedSize时先缩放为fixedSize见方；保存后inputBitmap会被回收
     */
    public static boolean saveFixedSizeBitmapToSdcard(int fixedSize, String inputPath, Bitmap inputBitmap, int compressRatio){
        boolean isDone = false;
        Bitmap tempBitmap;

        // A null or already recycled bitmap results in false and no file.
        if(inputBitmap!=null && !inputBitmap.isRecycled()){
            int orginalWidth = inputBitmap.getWidth();
            int orginalHeight = inputBitmap.getHeight();
            // Only images smaller than fixedSize in some dimension are scaled, and then to a
            // fixedSize square; with fixedSize 134 an 80x200 image becomes 134x134, while a
            // 300x200 image is saved unscaled.
            if(orginalWidth<fixedSize || orginalHeight<fixedSize){
                tempBitmap = Bitmap.createScaledBitmap(inputBitmap, fixedSize, fixedSize, false);
                inputBitmap.recycle();
            }else{
                tempBitmap = inputBitmap;
            }

            // The JPEG write is delegated; the file name is resolved under IMAGE_BASE_PATH there.
            isDone = saveBitmapToSd(inputPath,tempBitmap,compressRatio);

            // Here tempBitmap is either the scaled copy (the input was already recycled) or the
            // input itself, so the caller's bitmap is recycled in every branch that reaches this
            // point and must not be used afterwards.
            if(tempBitmap != null && !tempBitmap.isRecycled()){
                tempBitmap.recycle();
            }

        }


        return isDone;
    }

    /*
     * 根据 inputPath 和 inputBitmap保存图片数据到sdcard；
     */
    public static final boolean saveBitmapToSd(String inputPath,Bitmap inputBitmap, int compressRatio){
        boolean isDone = false;

        // The file is always written as JPEG whatever extension inputPath has; compressRatio is
        // the JPEG quality from 0 to 100, for example AVATAR_COMPRESS_RATIO (90) or
        // PHOTO_COMPRESS_RATIO (40).
        String path = IMAGE_BASE_PATH+inputPath;
        File imageFile = new File(path);
        if(!imageFile.exists()){
            try {
                imageFile.createNewFile();
            } catch (IOException e) {
                return isDone;
            }
        }
        try{
            FileOutputStream fout = new FileOutputStream(path);
            // The input bitmap is left unrecycled here; releasing it is the caller's job, as
            // saveFixedSizeBitmapToSdcard does.
            inputBitmap.compress(Bitmap.CompressFormat.JPEG,compressRatio, fout);
            fout.flush();
            fout.close();
            isDone = true;
        }catch(FileNotFoundException e){

        }catch(IOException e){

        }

        return isDone;
    }

    /*
     * 根据 arrayList<String> 可以批量删除sdcard相应目录下的image文件
     */
    public static final boolean deleteBitmapFileInSd(ArrayList<String> fileArray){
        boolean isDone = false;

        // Each entry is the relative path passed to the network loaders; its hash code gives the
        // stored file name, so the original strings, not the hashed names, must be passed.
        for(String tempString : fileArray){
            File imageFile = new File(IMAGE_BASE_PATH+tempString.hashCode());
            if(imageFile.exists()){
                imageFile.delete();
            }
        }

        // The result is true once the loop finishes, whether or not any file existed or was
        // deleted.
        isDone = true;
        return isDone;
    }

    /**
     * sd卡存储的图片，初步显示，返回的是bitmap对象；
     * @param path 文件名，相对IMAGE_BASE_PATH
     * @return Bitmap 类型图片数据
     */
    public static final Bitmap loadBitmapFromSd(String path){
        // decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(IMAGE_BASE_PATH+path);
    }

    /**
     * sd卡存储的图片，缩放为以屏幕短边为边长的正方形后返回；
     * @param path 文件名，相对IMAGE_BASE_PATH
     * @return Bitmap 类型图片数据，文件缺失或无法解码时为null
     */
    public static final Bitmap loadDetailBitmapFromSd(String path){
        // A missing or undecodable file gives null before any screen size is read.
        Bitmap decodeImage = BitmapFactory.decodeFile(IMAGE_BASE_PATH+path);
        if(decodeImage == null){
            return null;
        }
        // Same shorter-side square as getNormalPhotoFromNet, so a picture loaded from the card
        // matches one loaded from the network.
        int snappedSize = (StaticClass.windowHeight>=StaticClass.windowWidth) ? StaticClass.windowWidth:StaticClass.windowHeight;
        Bitmap tempBitmap = Bitmap.createScaledBitmap(decodeImage, snappedSize, snappedSize, false);
        decodeImage.recycle();
        return tempBitmap;
    }


    /**
     * 从InputStream读入数据, 转化为字节数组
     */
    public static byte[] readFromInputStream(InputStream inputStream){

        // The output grows as needed, so the total length need not be known in advance, unlike the
        // content-length based reads above.
        ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
        byte[] sipmleBuffer = new byte[1024];
        byte[] data = null;
        try {
            int readCount;
            // read returns -1 only at end of stream; each chunk of up to 1024 bytes is copied
            // using the count actually read.
            while ((readCount = inputStream.read(sipmleBuffer)) != -1) {
                dataBuffer.write(sipmleBuffer, 0, readCount);
            }
            // The stream is closed only on success; after an IOException the result stays null and
            // the stream is left open.
            inputStream.close();
            data = dataBuffer.toByteArray();
        } catch (IOException e) {

        }
        return data;
    }


    /**
     * 字节码转化为16进制串
     */
    public static final String byteArrayToHexString(byte[] inputStream){
        String singleValue;
        
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < inputStream.length; i++) {
            // Masking with 0xff turns a signed byte such as -1 into 255, which prints as "ff"
            // rather than a negative value.
            int temp = inputStream[i]&0xff;
            singleValue = Integer.toHexString(temp);
            // Single-digit values get a leading zero, so 0x0a prints as "0a" and the output is
            // always two lowercase hex digits per byte.
            if(singleValue.length()<2){
                builder.append(0);
            }
                builder.append(singleValue);
        }
        return builder.toString();
    }
    
    /**
     * 根据传递进来的bitmap的尺寸，以及屏幕的尺寸，动态得到一Bitmap对象；
     * 大于屏幕的图片按比例缩小，不放大小图片
     * @param oldBitmap 旧的bitmap对象
     * @return 最终返回的bitmap对象，受屏幕尺寸限制；
     */
    public static final Bitmap bitmapAdapt(Bitmap oldBitmap){
        int orginalWidth = oldBitmap.getWidth();
        int orginalHeight = oldBitmap.getHeight();

        int screenWidth = StaticClass.windowWidth;
        int screenHeight = StaticClass.windowHeight;

        int finalWidth,finalHeight;
        // A ratio of 1 or more means the image already fits that screen side; images are only
        // shrunk, never enlarged.
        float ratioOfWidth = (float)screenWidth/orginalWidth;
        float ratioOfHeight = (float)screenHeight/orginalHeight;

        // Four cases follow: fits both sides, too tall only, too wide only, or too large both
        // ways, where the smaller ratio wins to keep the aspect ratio.
        if(ratioOfWidth>=1 && ratioOfHeight>=1){
            finalWidth = orginalWidth;
            finalHeight = orginalHeight;
        }else if(ratioOfWidth>=1 && ratioOfHeight<1){
            finalWidth = (int)(orginalWidth * ratioOfHeight);
            finalHeight = screenHeight;
        }else if(ratioOfWidth<1 && ratioOfHeight>=1){
            finalWidth = screenWidth;
            finalHeight = (int)(orginalHeight * ratioOfWidth);
        }else{
            // Example on a 720x1280 screen with a 1440x1920 image: width ratio 0.5, height ratio
            // about 0.667, width is smaller, so the result is 720 by 1920*0.5 = 960.
            if(ratioOfWidth<=ratioOfHeight){
                finalWidth = screenWidth;
                finalHeight = (int)(orginalHeight * ratioOfWidth);
            }else{
                finalWidth = (int)(orginalWidth * ratioOfHeight);
                finalHeight = screenHeight;
            }
        }
        // 最终尺寸决定，开始动态缩放
        Matrix newMatrix = new Matrix();
        // The scale factors are recomputed from the final integer sizes so the matrix produces
        // exactly those dimensions.
        ratioOfWidth = (float)finalWidth / orginalWidth;
        ratioOfHeight = (float)finalHeight / orginalHeight;
        newMatrix.setScale(ratioOfWidth, ratioOfHeight);
        // Filtering is on (true), giving a smoother result when shrinking than the unfiltered
        // createScaledBitmap calls elsewhere.
        return Bitmap.createBitmap(oldBitmap,0,0,orginalWidth,orginalHeight,newMatrix,true);
    }
    /**
     * 根据传递进来的 图片的原始尺寸 和 屏幕的尺寸，判断需要缩放图片的比例
     * @param orginalWidth width of photo
     * @param orginalHeight height of photo
     * @return int ratio
     */
    private static int getPhotoRatio(int orginalWidth,int orginalHeight){
        int windowWidth = StaticClass.windowWidth;
        int windowHeight = StaticClass.windowHeight;
        int ratio = 1;

        // Ratios here are image size over window size, the inverse of bitmapAdapt, so values above
        // 1 mean the image is larger than the screen.
        float widthRatio = (float)orginalWidth/windowWidth;
        float heightRatio = (float)orginalHeight/windowHeight;
        if(widthRatio<=1 && heightRatio<=1){
            //原始照片尺寸小于屏幕尺寸，不能采用缩放，默认采样率为1
        }
        else if(widthRatio<=1 && heightRatio>1){
            // The cast truncates, so an image 1.9 times too tall still gives 1, and only a full
            // multiple raises the result.
            ratio = (int)heightRatio;
        }
        else if(widthRatio>1 && heightRatio<=1){
            ratio = (int)widthRatio;
        }
        else{
            // The larger of the two oversize factors is used; a 1500x1000 image on a 720x1280
            // window gives 2.08 and 0.78, and the result is 2.
            if(widthRatio>=heightRatio){
                ratio = (int)widthRatio;
            }else{
                ratio = (int)heightRatio;
            }
        }

        return ratio;
    }

    public static final void waitingDialogShow(ProgressDialog progressDialog){
        // A null dialog is ignored; otherwise it shows a spinner that the user can dismiss with
        // back, since it is set cancelable.
        if(progressDialog != null){
            progressDialog.setMessage("loading......");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    /**
     * 决定ListView的footer是否显示；
     * cursorNum为1时添加footer，为0时移除；footer的tag记录当前状态("on"/"off")
     */
    public static final void footerViewShowOrNot(int cursorNum, View moreTextBlock, ListView flirtList){

        // The cast and equals require the tag to already hold "on" or "off", as moreTextInit sets;
        // a view without a String tag fails here.
        if(cursorNum == 1 && ((String)moreTextBlock.getTag()).equals("off") ){
            flirtList.addFooterView(moreTextBlock);
            moreTextBlock.setTag("on");
        }else if(cursorNum == 0 && ((String)moreTextBlock.getTag()).equals("on")){
            // The tag tracks whether the footer is attached, so repeated calls with the same
            // cursorNum neither add the view twice nor remove it when absent.
            flirtList.removeFooterView(moreTextBlock);
            moreTextBlock.setTag("off");
        }else{
            // 原来已经有了，现在不删除  || 原来没有，现在不增加
        }
    }

    public static final void moreTextInit(Context context, TextView more){
        if(more != null){
            more.setText("更 多");
            more.setTextSize(22f);
            more.setPadding(0, dp2px(context, 5), 0, dp2px(context, 5));
            // 0xff040404 is an opaque, nearly black ARGB color.
            more.setTextColor(0xff040404);
            more.setGravity(Gravity.CENTER);
            // "off" records that the view is not yet a footer, the starting state
            // footerViewShowOrNot expects.
            more.setTag("off");
        }

    }


    /**
     * dp转pixel
     * @param dpValue 由layout规定长宽之类的
     */
    public static final int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 5 dp at
        // density 1.5 gives 7.5 + 0.5 = 8.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * pixel 转dp ；参数为pixel
     */
    public static final int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 8 px at density 1.5 gives 5.33 + 0.5, cast to 5.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据orientation传递过来的方向，判断targetDegree贴近哪一个方向：北，东，西,南
     * @param targetDegree
     */
    public static final int getDirection(int targetDegree){
        int translateOrientation = NORTH;

        // Each direction covers a 90-degree band whose upper edge is inclusive: 45 gives NORTH and
        // 46 gives EAST, 90 gives EAST, 180 gives SOUTH, 270 gives WEST; values above 315, at 45
        // or below, negative, or above 360 all give NORTH.
        if(targetDegree > 45 && targetDegree <=135)
            translateOrientation = EAST;
        else if(targetDegree > 135 && targetDegree <=225)
            translateOrientation = SOUTH;
        else if(targetDegree > 225 && targetDegree <=315)
            translateOrientation = WEST;
        else
            translateOrientation = NORTH;

        return translateOrientation;
    }

    /**
     * 取两点之间的直线距离;
     */
    public static float getDistance(float x1 ,float y1,float x2, float y2){
         // Plain Euclidean distance on a flat plane, in the same units as the inputs, with no
         // geographic correction.
         return (float)Math.sqrt(Math.pow(x2-x1,2) + Math.pow(y2-y1, 2));
   }

    /**
     * 取两点之间的实际距离；（由经纬度计算）
     * 单位 ：米
     */
    public static double getRealDistance(double lat1, double lon1, double lat2, double lon2){

        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double radLat = Math.toRadians(lat1) - Math.toRadians(lat2);
        double radLon = Math.toRadians(lon1) - Math.toRadians(lon2);
        // Haversine central angle in radians between the two points; longitude and latitude
        // differences are halved inside the sines.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(radLat/2),2) + Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(radLon/2), 2)));
        // Multiplying by EARTH_RADIUS (meters) turns the angle into arc length; EARTH_RADIUS is
        // not final, so any assignment to it changes every later result.
        s = s * EARTH_RADIUS;
        // Math.round returns a long and the division by 10000 is integer division, so the result
        // is truncated to whole meters: one degree of latitude gives 0.0174533 rad * 6378137,
        // about 111319.49, which becomes 111319.0.
        s = Math.round(s * 10000) / 10000;
        return s;
    }

    /**
     * 利用递归删除file
     * @param fileOrDirectory
     */
    public static  void deleteRecursive(File fileOrDirectory) {
        // Children are deleted before their parent because File.delete only removes a directory
        // once it is empty.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        // The boolean from delete is ignored, so a file that cannot be removed is skipped without
        // any signal to the caller.
        fileOrDirectory.delete();
    }


    /**
     * 判断下载的图片文件是否存在；
     * @param fileName
     */
    //这里的fileName 其实就是图片hash后的名字；
    public static  boolean isFileExist(String fileName){
        // No hashing happens here, so the caller must pass the stored name, which is the hash code
        // of the relative path.
        File imageFile = new File(IMAGE_BASE_PATH+fileName);
        return imageFile.exists();
    }


    /**
     * Adds a bitmap to the memory cache.
     * @param bitmap
     */
    public static void addBitmapToMemoryCache(String data, Bitmap bitmap) {
        // Locks the shared cache so the check and the put happen as one step; the nested
        // getBitmapFromMemCache takes the same monitor again, which Java allows on the same
        // thread.
        synchronized (StaticClass.lruCache){
            // An existing entry is kept rather than replaced, but one whose bitmap was recycled
            // reads as absent, so a fresh bitmap replaces it.
            if (getBitmapFromMemCache(data) == null) {
                StaticClass.lruCache.put(data,bitmap);
            }
        }

    }

    /**
     * Get from memory cache.
     *
     * @return The bitmap if found in cache, null otherwise.
     */
    public static Bitmap getBitmapFromMemCache(String data) {
        Bitmap memValue = null;
        synchronized (StaticClass.lruCache){
            // A null or empty key skips the lookup and yields null.
            if (!TextUtils.isEmpty(data)) {
                memValue = StaticClass.lruCache.get(data);
            }

            // A recycled bitmap cannot be drawn, so it is reported as a miss; its entry is left in
            // the cache until addBitmapToMemoryCache overwrites it.
            if (memValue != null && memValue.isRecycled()) {
                memValue = null;
            }

            return memValue;
        }
    }

}
