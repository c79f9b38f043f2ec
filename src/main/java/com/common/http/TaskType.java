/*
 * Lists the tasks DataLoader can run; DataLoader builds each request URL from name(), so renaming
 * a constant changes the server path it calls. Listeners get the same constant back in taskStarted
 * and taskFinished, which lets one listener tell its requests apart.
 */
package com.common.http;

/**
 * The school server's tasks. Each constant is sent as the last path segment of its request.
 */
public enum TaskType {
    TaskOrMethod_Login,
    TaskOrMethod_ApiCheckRealName,
    TaskOrMethod_ApiDormate,
    TaskOrMethod_ApiEnrollist,
    TaskOrMethod_ApiGetEnrol,
    TaskOrMethod_ApiGetStudentInfo,
    TaskOrMethod_ApiImageUploadPhoto,
    TaskOrMethod_ApiPaymentOnline,
    TaskOrMethod_ApiSaveData,
    TaskOrMethod_ApiSavePurchaseGoods,
    TaskOrMethod_ApiSaveStudentInfo,
    TaskOrMethod_EnrolDormList,
    TaskOrMethod_EnrolDormRoomType,
    TaskOrMethod_EnrolDormSave,
    TaskOrMethod_EnrolGetSelfService,
    TaskOrMethod_GetGreenChannel,
    TaskOrMethod_GetNewcomersInform,
    TaskOrMethod_GoodsListTypeGoods,
    TaskOrMethod_GreenChannelSave,
    TaskOrMethod_LeaveSchoolGetLeaveSchoolServiceInfo,
    TaskOrMethod_PhotoCollection_Collection,
    TaskOrMethod_PhotoCollection_Photo,
    TaskOrMethod_SaveNewOrders,
    TaskOrMethod_ScholarshipInfo,
    TaskOrMethod_ScholarshipApply,
    TaskOrMethod_NoticeList,
    TaskOrMethod_OnlineConsultList,
    TaskOrMethod_StoreOrderList
}
