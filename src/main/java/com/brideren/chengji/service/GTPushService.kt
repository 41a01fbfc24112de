package com.brideren.chengji.service

import com.igexin.sdk.PushService

// GTPushService
// 个推推送服务，由 PushManager.initialize 启动，需在清单中声明
class GTPushService : PushService()
