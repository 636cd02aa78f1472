/*
 * Orders room names so that all-digit names come first, compared by numeric value, and every other
 * name follows, compared by a toneless lowercase pinyin spelling. The type code given to the
 * constructor decides whether compare receives plain strings or one of two house-list beans whose
 * door name is read. compare relies on isNumeric to split the two groups and on getPingYin to
 * build the text sort key.
 */
package com.by.smart.appkit.utils;

import com.by.smart.appkit.bean.CommonRoomListBean;
import com.by.smart.appkit.bean.QingRoomListBean;

import java.math.BigInteger;
import java.util.Comparator;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 房间名按照拼音进行排序，纯数字的排在前面
 */
public class PinyinComparator implements Comparator<Object> {

	/**
	 * Chooses how compare extracts names: 3 means the objects are Strings, 2 means Qing house-list
	 * beans, and any other value means Common house-list beans. An object of another type fails
	 * the cast.
	 */
	private int mRcType;
	public PinyinComparator(int aRcType){
		mRcType=aRcType;
	}
	@Override
	public int compare(Object o1, Object o2) {
		String room1_name;
		String room2_name;
		if(mRcType==3){
			room1_name=(String)o1;
			room2_name=(String)o2;
		}
		else if(mRcType==2){
			room1_name=((QingRoomListBean.DataBean.FloornavHouseListBean.HouseListBean)o1).getDoor_name();
			room2_name=((QingRoomListBean.DataBean.FloornavHouseListBean.HouseListBean)o2).getDoor_name();
		}
		else{
			room1_name=((CommonRoomListBean.DataBean.FloornavHouseListBean.HouseListBean)o1).getDoor_name();
			room2_name=((CommonRoomListBean.DataBean.FloornavHouseListBean.HouseListBean)o2).getDoor_name();
		}

		// The isEmpty check is needed because the pattern [0-9]* also matches an empty string.
		// Without it, an empty name would count as numeric and new BigInteger("") would throw.
		boolean b_room1_isNumeric=!room1_name.isEmpty()&&isNumeric(room1_name);
		boolean b_room2_isNumeric=!room2_name.isEmpty()&&isNumeric(room2_name);
		//第一个是数字
		if(b_room1_isNumeric) {
			if(b_room2_isNumeric) {
				// BigInteger accepts digit strings of any length and ignores leading zeros. For
				// example, "9" sorts before "12", which plain string order would reverse, and
				// "007" compares equal to "7".
				BigInteger iRoom1 = new BigInteger(room1_name);
				BigInteger iRoom2 = new BigInteger(room2_name);
				return iRoom1.compareTo(iRoom2);
			}else{//数字在前
				// A numeric name against a non-numeric one always returns -1, and the mirror case
				// below returns 1, so digits lead the list.
				return -1;
			}
		}
		if(b_room2_isNumeric)
			return 1;

		String room1Pinyin = getPingYin(room1_name);
		String room2Pinyin = getPingYin(room2_name);
		return room1Pinyin.compareTo(room2Pinyin);
	}

	public String getPingYin(String inputString) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		char[] input = inputString.trim().toCharArray();
		String output = "";

		try {
			for (char curchar : input) {
				// Only characters in the CJK range U+4E00 to U+9FA5 are converted, and only their
				// first pinyin reading is used; other characters are kept as they are.
				if (Character.toString(curchar).matches("[\\u4E00-\\u9FA5]+")) {
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar, format);
					output += temp[0];
				}
				else if(curchar>='A'&&curchar<='Z'){//首字母大写
					output += Character.toString(curchar);
					// This lowercases the whole string built so far, so capital A-Z sort the same
					// as a-z.
					output = output.toLowerCase();//转换成小写
				}
				else
					output += Character.toString(curchar);
			}
		} catch (Exception e) {
			// Any exception ends the loop, and the partial output built so far becomes the sort
			// key.
			ByLog.e("Exception", e.toString());
		}
		return output;
	}
	public boolean isNumeric(String str){
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
}
