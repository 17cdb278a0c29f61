package com.me.app.model;

/**
 * 视频资源，由视频详情接口返回
 */
public class TencentVideoResource {
}
