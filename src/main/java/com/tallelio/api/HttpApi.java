/*
 * Gathers one instance of each request group as public static fields, so callers write
 * HttpApi.user, HttpApi.chat and so on. ApiHttpClient reaches the token call through
 * HttpApi.common when no token is stored. All these instances are created together when the class
 * is first used. Groups such as CommonRequest and CourseRequest build RequestParams and pass them
 * to ApiHttpClient, which adds the token and sends them. cancle forwards to
 * ApiHttpClient.cancelAll, which cancels requests bound to a given Context.
 */
package com.tallelio.api;

import android.content.Context;

import com.tallelio.api.request.AccountRequest;
import com.tallelio.api.request.ActivityRequest;
import com.tallelio.api.request.AppVersionRequest;
import com.tallelio.api.request.AppealRequest;
import com.tallelio.api.request.ChatRequest;
import com.tallelio.api.request.CircleRequest;
import com.tallelio.api.request.CommonRequest;
import com.tallelio.api.request.CouponRequest;
import com.tallelio.api.request.CourseRequest;
import com.tallelio.api.request.CourseSystemListRequest;
import com.tallelio.api.request.CourseSystemRequest;
import com.tallelio.api.request.EvaluationRequest;
import com.tallelio.api.request.FeedbackRequest;
import com.tallelio.api.request.FileRequest;
import com.tallelio.api.request.GroupChatRequest;
import com.tallelio.api.request.LearningMaterialRequest;
import com.tallelio.api.request.LearningRecordRequest;
import com.tallelio.api.request.LessonRequest;
import com.tallelio.api.request.LevelRequest;
import com.tallelio.api.request.LiveRequest;
import com.tallelio.api.request.PayRequest;
import com.tallelio.api.request.PersonalSettingRequest;
import com.tallelio.api.request.RewardRequest;
import com.tallelio.api.request.StudentRequest;
import com.tallelio.api.request.TeacherListRequest;
import com.tallelio.api.request.TeacherMatchRequest;
import com.tallelio.api.request.TeacherRequest;
import com.tallelio.api.request.TranslateRequest;
import com.tallelio.api.request.TranslationRequest;
import com.tallelio.api.request.UserRequest;
import com.tallelio.api.request.WeixinRequest;

/**
 * Holds only static members and is used without creating an instance.
 */
public class HttpApi {

    /**
     * 公共内容
     */
    public static CommonRequest common = new CommonRequest();
    /**
     * 用户
     */
    public static UserRequest user = new UserRequest();
    /**
     * 聊天
     */
    public static ChatRequest chat = new ChatRequest();
    /**
     * 上传文件
     */
    public static FileRequest file = new FileRequest();
    /**
     * 老师匹配
     */
    public static TeacherMatchRequest teacherMatch = new TeacherMatchRequest();
    /**
     * 老师模块
     */
    public static TeacherRequest teacher = new TeacherRequest();
    /**
     * 老师列表
     */
    public static TeacherListRequest teacherList = new TeacherListRequest();
    /**
     * 课
     */
    public static LessonRequest lesson = new LessonRequest();
    /**
     * 翻译
     */
    public static TranslateRequest translate = new TranslateRequest();
    /**
     * 课后评语
     */
    public static FeedbackRequest feedback = new FeedbackRequest();
    /**
     * 作业评分
     */
    public static EvaluationRequest evaluation = new EvaluationRequest();

    // 学生系列
    public static StudentRequest student = new StudentRequest();


    /**
     * 申诉
     */
    public static AppealRequest appeal = new AppealRequest();

    /**
     * 帐户
     */
    public static AccountRequest account = new AccountRequest();

    /**
     * 支付
     */
    public static PayRequest pay = new PayRequest();

    /**
     * 优惠券(体验卡,卡券)
     */
    public static CouponRequest coupon = new CouponRequest();

    /**
     * 用户的学习记录
     */
    public static LearningRecordRequest learningRecord = new LearningRecordRequest();

    /**
     * 学习记录的素材和模板列表
     */
    public static LearningMaterialRequest learningMaterial = new LearningMaterialRequest();

    /**
     * 翻译
     */
    public static TranslationRequest translation = new TranslationRequest();

    /**
     * 打赏
     */
    public static RewardRequest reward = new RewardRequest();

    public static CircleRequest circle = new CircleRequest();

    public static LevelRequest level = new LevelRequest();

    /**
     * CourseRequest: course detail and course list calls, all sent as posts tied to a Context.
     */
    public static CourseRequest course = new CourseRequest();

    public static CourseSystemRequest courseSystem = new CourseSystemRequest();

    public static WeixinRequest weixin = new WeixinRequest();

    public static CourseSystemListRequest courseSystemList = new CourseSystemListRequest();

    public static PersonalSettingRequest personalSetting = new PersonalSettingRequest();

    /**
     * ActivityRequest: the recharge offer list, posted with no parameters of its own.
     */
    public static ActivityRequest activity = new ActivityRequest();

    public static GroupChatRequest groupChat = new GroupChatRequest();

    public static LiveRequest live = new LiveRequest();

    /**
     * AppVersionRequest: the version check, sent with app key, channel, version code and version
     * name.
     */
    public static AppVersionRequest appVersion = new AppVersionRequest();

    /**
     * Passes ctx to ApiHttpClient.cancelAll, so ApiHttpClient's shared client must already be set.
     */
    public static void cancle(Context ctx) {
        ApiHttpClient.cancelAll(ctx);
    }
}
