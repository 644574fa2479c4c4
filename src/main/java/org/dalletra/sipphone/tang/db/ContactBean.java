/*
 * Serializable record for one contact or one call-log group. CallsLogDB.getCallsLog fills name,
 * number and list with one MyCallsLog per call, while getContact fills id, name and photo id. The
 * bitmap is transient, so it is null after deserialization, and list starts empty rather than
 * null.
 */
package org.dalletra.sipphone.tang.db;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人属性对象
 *
 */
public class ContactBean implements Serializable {
    
	private static final long serialVersionUID = -2138532463915236715L;
	/**
     * 联系人ID
     */
    public String contactId;
    /**
     * 联系人拼音
     */
    public String contactSortKey;
    /**
     * 联系人姓名
     */
    public String contactName;
    /**
     * 号码
     */
    public String contactNumber;
    /**
     * 联系人照片ID
     */
    public String contactPhotoId;
    /**
     * 联系人照片位图 (not serialized: Bitmap is not Serializable)
     */
    public transient Bitmap contactPhotoBitmap;
    /**
     * 联系人照片路径
     */
    public String contactPhotoPath;
    /**
     * 联系人类型
     */
    public String contactMimeType;
    
    /**
     * 联系人通话记录
     */
    public List<MyCallsLog> list = new ArrayList<MyCallsLog>();
}
