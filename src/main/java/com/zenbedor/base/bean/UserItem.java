/*
 * Holds one user's profile as public fields and derives display text from two of them: the days
 * since regtime, cached after the first computation, and the score split into 斤 and 两.
 */
package com.zenbedor.base.bean;

import android.text.TextUtils;

import com.zenbedor.base.utils.KwDate;

import java.io.Serializable;

public class UserItem implements Serializable {
	private static final long serialVersionUID = 0L;

	public int id = 0;
	public String phone;
	public String upic;
	public String name;
	public int admintype;
	public int score;
	public int follownum;
	public int fannum;
	public int stat;
	public int coin;
	public String regtime;

	public String vipdeadline;
	public String forbdeadline;
	public String chatclientid;
	public int gift;
	public boolean bvip;
	public boolean bhidevip = false;

	public int loginType;
	public String umengID;

	public int followstauts = -1;// 关注状态

	public int mPicLike = 0; // 表情被点赞的次数
	public int mComLikeAdd = 0;// 回复被点赞的次数

	/**
	 * Cached day count, where 0 means not yet computed; an empty regtime leaves it 0, so the next
	 * call tries again.
	 */
	private int fuday = 0;

    public String getFuTime() {
		return getFuDay() + "天";
	}

    public int getFuDay() {
		if (fuday == 0 && !TextUtils.isEmpty(regtime)) {
			KwDate regeDate = new KwDate(regtime);
			fuday = (int) new KwDate().sub(regeDate, 24*60*60);
			// A result of 0 or less becomes 1, so once regtime is set the text never reads 0天.
			if (fuday <= 0) {
				fuday = 1;
			}
		}
		return fuday;
	}

	public String getScoreStauts(){
		// Score counts tenths: 23 gives "2斤3两" and 20 gives "2斤"; 0 or a negative score gives an
		// empty string because neither part is positive.
		int tScore = score / 10;
		int liang = score%10;
		StringBuilder tSb = new StringBuilder();
		if(tScore > 0){
			tSb.append(tScore);
			tSb.append("斤");
		}
		if(liang > 0){
			tSb.append(liang);
			tSb.append("两");
		}
		return tSb.toString();
	}
}
