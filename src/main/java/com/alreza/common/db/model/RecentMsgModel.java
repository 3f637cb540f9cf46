/*
 * Plain ObjectBox entity with 14 public fields and a getter and setter for each one.
 * RecentMsgModelCursor reads the fields directly and skips the accessors, and RecentMsgModel_
 * describes each field to the store.
 */
package com.alreza.common.db.model;

import io.objectbox.annotation.Entity;

import java.io.Serializable;

/**
 * Also Serializable, so one object can go through Java serialization as well as the store. The
 * fields stay public because RecentMsgModelCursor reads them directly and writes id back.
 */
@Entity
public class RecentMsgModel implements Serializable
{
    /**
     * The store key. RecentMsgModel_ marks it as the id property, and put replaces it with the id
     * the store used; ObjectBox treats 0 as an object that has not been stored yet.
     */
    public long id;

    /**
     * 当前登录用户ID
     */
    public String User;
    /**
     * These three strings have no null check in the setters. A null value is sent by
     * RecentMsgModelCursor.put under property id 0 instead of its own id.
     */
    public String targetId;
    public String targetName;
    public String targetImage;

    /**
     * 会话ID
     */
    public String ChatID;

    /**
     * 消息内容
     */
    public String Content;

    /**
     * 消息类型
     */
    public int CType;

    /**
     * 时间
     */
    public long Time;

    /**
     * 消息来源标识
     */
    public int sendType;

    /**
     * 消息类型
     */
    public int MType;

    /**
     * 排序
     */
    public int Top;

    /**
     * 未读消息数量
     */
    public int unReadNum;

    /**
     * 用于标记当前聊天界面是否可用
     */
    public int chatCanUse;


    public String getTargetId()
    {
        return targetId;
    }

    public void setTargetId(String targetId)
    {
        this.targetId = targetId;
    }

    public String getTargetName()
    {
        return targetName;
    }

    public void setTargetName(String targetName)
    {
        this.targetName = targetName;
    }
    public String getTargetImage()
    {
        return targetImage;
    }

    public void setTargetImage(String targetImage)
    {
        this.targetImage = targetImage;
    }

    public String getUser()
    {
        return User;
    }

    /**
     * The parameter is lower case but the field is User. RecentMsgModel_ names the property "User"
     * after the field, not after this accessor.
     */
    public void setUser(String user)
    {
        User = user;
    }

    public String getChatID()
    {
        return ChatID;
    }

    public void setChatID(String chatID)
    {
        ChatID = chatID;
    }

    public String getContent()
    {
        return Content;
    }

    public void setContent(String content)
    {
        Content = content;
    }

    public int getCType()
    {
        return CType;
    }

    public void setCType(int CType)
    {
        this.CType = CType;
    }

    /**
     * Time is the only long field apart from id. RecentMsgModelCursor sends it in the first
     * numeric slot of its second call.
     */
    public long getTime()
    {
        return Time;
    }

    public void setTime(long time)
    {
        Time = time;
    }

    public int getSendType()
    {
        return sendType;
    }

    public void setSendType(int sendType)
    {
        this.sendType = sendType;
    }

    public int getMType()
    {
        return MType;
    }

    public void setMType(int MType)
    {
        this.MType = MType;
    }

    public int getUnReadNum()
    {
        return unReadNum;
    }

    public void setUnReadNum(int unReadNum)
    {
        this.unReadNum = unReadNum;
    }

    public int getChatCanUse()
    {
        return chatCanUse;
    }

    public void setChatCanUse(int chatCanUse)
    {
        this.chatCanUse = chatCanUse;
    }

    public long getId()
    {
        return id;
    }

    /**
     * Changes only the in-memory key. The next put decides the stored id and writes it back into
     * this field.
     */
    public void setId(long id)
    {
        this.id = id;
    }

    public int getTop() {
        return Top;
    }

    public void setTop(int top) {
        Top = top;
    }
}
