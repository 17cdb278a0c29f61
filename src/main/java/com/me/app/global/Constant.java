/*
 * Holds the server base addresses, relative endpoint paths and preference keys, plus two helpers
 * that turn a relative path into a full URL. urlFillFEC prefixes SERVER_ADDRESS and imgUrlFillfec
 * prefixes IMG_SERVER_ADDRESS; apart from the base, both follow the same rules.
 */
package com.me.app.global;

public class Constant {
	
	public static String IMG_SERVER_ADDRESS = "http://server.example/";
	
	/**
	 * 域名
	 */
	public static String SERVER_ADDRESS = "http://server.example/";

	/**
	 * 用户-登录
	 */
	public static String LOGIN = "/login.do";
	/**
	 * 用户-注册
	 */
	public static String REGISTER = "/register.do";
	/**
	 * 上传图片接口
	 */
	public static String UPLOAD_IMG = "/upload.do";
	/**
	 * 保存生活圈内容
	 */
	public static String SAVE_NOTE = "/note/save.do";
	/**
	 * 查找生活圈内容
	 */
	public static String FIND_NOTES = "/note/findNotes.do";
	/**
	 * 删除生活圈内容
	 */
	public static String DETELE_NOTE = "/note/delete.do";
	/**
	 * 获取暗码
	 */
	public static String GET_SECRET_KEY = "/get_secret_key.do";
	/**
	 * tv电影-视频资源搜索
	 */
	public static String VIDEO_SEARCH = "/tvmovie/search.do";
	/**
	 * tv电影-视频详情
	 */
	public static String VIDEO_DETAIL = "/tvmovie/videoResorce.do";
	
	
	/**
	 * Keys under which MyApplication stores the logged-in user in shared preferences.
	 */
	public static final String USERID_COOKIE = "cookieId";
	public static final String USERNAME_COOKIE = "cookieName";
	public static final String REALNAME_COOKIE = "cookieRealName";
	public static final String TOKEN_COOKIE = "cookieToken";
	public static final String PHONE_COOKIE = "cookiePhone";

	
	public static String urlFillFEC(String url) {

		if (url == null)
			return null;

		if ((url.toLowerCase().indexOf("http://") == -1) && (url.toLowerCase().indexOf("https://") == -1)) {
            
			if (url.toLowerCase().startsWith("www.")) {
				return url;
			}

			String urlOk = null;

			// The leading slash is dropped because the base address already ends in one; for
			// example "/note/delete.do" becomes SERVER_ADDRESS + "note/delete.do".
			if(url.toLowerCase().startsWith("/")){
				urlOk = SERVER_ADDRESS + url.substring(1);
			} else {
				urlOk = SERVER_ADDRESS + url;
			}
			// Backslashes anywhere in the result, the base included, become forward slashes.
			return urlOk.replace("\\", "/");
		} else {
			return url;
		}

	}
	
	public static String imgUrlFillfec(String url) {

		if (url == null)
			return null;

		if ((url.toLowerCase().indexOf("http://") == -1) && (url.toLowerCase().indexOf("https://") == -1)) {
            
			if (url.toLowerCase().startsWith("www.")) {
				return url;
			}

			String urlOk = null;

			if(url.toLowerCase().startsWith("/")){
				urlOk = IMG_SERVER_ADDRESS + url.substring(1);
			} else {
				urlOk = IMG_SERVER_ADDRESS + url;
			}
			return urlOk.replace("\\", "/");
		} else {
			return url;
		}

	}

}
