/*
 * Record of string ids, text content, image and audio paths and ids, numeric type and length
 * values, read flags and a file byte array, stored by ObjectBox through its Entity annotation.
 * Being Serializable, it carries the file bytes along when serialised. It offers a no-argument
 * constructor, one that sets only id, and one that sets almost every field, plus getters and
 * setters that read or write the public fields with no checks.
 */
package com.alreza.common.db.model;

import io.objectbox.annotation.Entity;

import java.io.Serializable;

@Entity
public class V3ChatMsg implements Serializable {
    /**
     * clickRead and read are separate flags. The full constructor sets read but not clickRead,
     * which stays false until setClickRead is called.
     */
    public boolean clickRead;

    /**
     * id is 0 after the no-argument constructor, and the other two constructors take it as their
     * first argument.
     */
    public long id;

    public String ChatID;

    public String UID;

    public String GID;

    public String Content;
    // 内容类型
    public int CType;

    public long Time;

    public boolean read;

    public String Name;

    public int MType;

    // 传输图片的编号
    public String ImgID;

    public String CImgID;

    public String imgLocPath;

    public String imgSmallLocPath;

    public String CAmrID;

    public String amrLocPath;

    public String targetId;

    public int sendType;
    //语音时长
    public int AmrLen;

    /**
     * Held by reference: setFile keeps the caller's array and getFile returns the same one, so
     * edits through either side change this message.
     */
    public byte[] file;

    public String User;

    /**
     * Leaves every field at its default: null strings and array, 0 numbers, false flags.
     */
    public V3ChatMsg() {
    }

    public V3ChatMsg(long id) {
        this.id = id;
    }

    /**
     * Takes twenty-one values, one for every field except clickRead, in the fields' declaration
     * order.
     */
    public V3ChatMsg(long id, String ChatID, String UID, String GID, String Content, int CType, long time, boolean read, String name, int mType, String imgID, String CImgID, String imgLocPath, String imgSmallLocPath, String CAmrID, String amrLocPath, String targetId, int sendType, int AmrLen, byte[] file, String user) {
        this.id = id;
        this.ChatID = ChatID;
        this.UID = UID;
        this.GID = GID;
        this.Content = Content;
        this.CType = CType;
        // Fields and parameters differing only in case, such as Time and time, Name and name,
        // MType and mType, ImgID and imgID, and User and user, need no this prefix, since Java
        // names are case-sensitive.
        Time = time;
        this.read = read;
        Name = name;
        MType = mType;
        ImgID = imgID;
        this.CImgID = CImgID;
        this.imgLocPath = imgLocPath;
        this.imgSmallLocPath = imgSmallLocPath;
        this.CAmrID = CAmrID;
        this.amrLocPath = amrLocPath;
        this.sendType = sendType;
        this.AmrLen = AmrLen;
        this.file = file;
        User = user;
        // targetId is set last, after User, though its parameter comes earlier. The order of these
        // plain assignments has no effect on the result.
        this.targetId = targetId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getChatID() {
        return this.ChatID;
    }

    public void setChatID(String ChatID) {
        this.ChatID = ChatID;
    }

    public String getUID() {
        return this.UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getGID() {
        return this.GID;
    }

    public void setGID(String GID) {
        this.GID = GID;
    }

    public String getContent() {
        return this.Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public int getCType() {
        return this.CType;
    }

    public void setCType(int CType) {
        this.CType = CType;
    }

    public long getTime() {
        return this.Time;
    }

    public void setTime(long Time) {
        this.Time = Time;
    }

    public boolean getRead() {
        return this.read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getName() {
        return this.Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public int getMType() {
        return this.MType;
    }

    public void setMType(int MType) {
        this.MType = MType;
    }

    public String getImgID() {
        return this.ImgID;
    }

    public void setImgID(String ImgID) {
        this.ImgID = ImgID;
    }

    public String getCImgID() {
        return this.CImgID;
    }

    public void setCImgID(String CImgID) {
        this.CImgID = CImgID;
    }

    public String getImgLocPath() {
        return this.imgLocPath;
    }

    public void setImgLocPath(String imgLocPath) {
        this.imgLocPath = imgLocPath;
    }

    public String getImgSmallLocPath() {
        return this.imgSmallLocPath;
    }

    public void setImgSmallLocPath(String imgSmallLocPath) {
        this.imgSmallLocPath = imgSmallLocPath;
    }

    public String getCAmrID() {
        return this.CAmrID;
    }

    public void setCAmrID(String CAmrID) {
        this.CAmrID = CAmrID;
    }

    public String getAmrLocPath() {
        return this.amrLocPath;
    }

    public void setAmrLocPath(String amrLocPath) {
        this.amrLocPath = amrLocPath;
    }

    public int getSendType() {
        return this.sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public int getAmrLen() {
        return this.AmrLen;
    }

    public void setAmrLen(int AmrLen) {
        this.AmrLen = AmrLen;
    }

    public byte[] getFile() {
        return this.file;
    }

    public void setFile(byte[] file) {
        this.file = file;
    }

    public String getUser() {
        return this.User;
    }

    public void setUser(String User) {
        this.User = User;
    }

    public boolean getClickRead() {
        return this.clickRead;
    }

    public void setClickRead(boolean clickRead) {
        this.clickRead = clickRead;
    }
}
