/*
 * Regular-expression helpers for chat message text: finding image tags, bracketed emoji codes with
 * their positions, mail addresses, and command or link markers that become clickable items.
 * matchClickString passes matchCMD the same patterns kept in CMDRule and LinkRule, then splits
 * each match on '|'.
 */
package chat.icloudsoft.userwebchatlib.utils;

import chat.icloudsoft.userwebchatlib.bean.ClickTextBean;
import chat.icloudsoft.userwebchatlib.bean.MatchBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MatchUtils {
	private static final String TAG = "MatchUtils";

	/**
	 * 邮箱的正则
	 * 
	 */
	public static final String mailRule = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

	/**
	 * 返回内容中最后一个匹配的图片标签
	 * 
	 * @param content
	 * @return
	 */
	public static String matchImgRule(String content) {
		// The reluctant .*? makes each tag a separate match; the loop keeps only the last one, and
		// null is returned when there is none.
		String regex = "<weixin><img>.*?</img></weixin>";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		String result = null;

		while (m.find()) {

			result = m.group();
			LogUtil.showLogI(TAG, "result:" + result);
		}
		return result;
	}

	public static final String imgRule = "<weixin><img>.*?</img></weixin>";

	/**
	 * Matches brackets around letters, digits or CJK ideographs, e.g. "[B014]", the key form used
	 * in the emoji table.
	 */
	public static final String qqRule = "\\[[0-9a-zA-Z\\u4e00-\\u9fa5]+\\]";

	public static final String LinkRule = "\\{\\$TEXT_LINK+\\|.+?\\|.+?\\$";

	public static final String CMDRule = "\\{\\$TEXT_CMD+\\|.+?\\|.+?\\$";

	/**
	 * 给定匹配的正则规则
	 * 
	 * @param rule
	 *            正则
	 * @param content
	 *            匹配的内容
	 * @return
	 */

	public static List<MatchBean> matchDesc(String rule, String content, Map<String, Integer> receive) {
		List<MatchBean> matchbeans = new ArrayList<MatchBean>();
		Pattern p = Pattern.compile(rule);
		Matcher m = p.matcher(content);
		while (m.find()) {
			MatchBean bean = new MatchBean();
			bean.desc = m.group();
			bean.start = m.start();
			bean.end = m.end();
			// drawable_id is set only when the matched text is a key in receive; other matches
			// keep the bean's default value.
			if (receive.get(m.group()) != null) {
				bean.drawable_id = receive.get(m.group());
			}
			matchbeans.add(bean);
		}
		return matchbeans;
	}

	/**
	 * 判断是否是邮箱
	 * 
	 * @return
	 */

	public static boolean matchMail(String mail) {
		Pattern p = Pattern.compile(mailRule);
		Matcher m = p.matcher(mail);

		// find is enough here because the pattern is anchored with ^ and $, so the whole string
		// must match.
		return m.find();

	}

	public static List<String> matchCMD(String rule, String content) {
		List<String> cmdbeans = new ArrayList<String>();
		Pattern p = Pattern.compile(rule);
		Matcher m = p.matcher(content);
		while (m.find()) {

			cmdbeans.add(m.group());
		}
		return cmdbeans;

	}

	/**
	 * 给定一个规则拿出来这其中所有可点击的对象
	 * 
	 * @param content
	 * @return
	 */
	public static List<ClickTextBean> matchClickString(String content) {
		List<ClickTextBean> result = new ArrayList<ClickTextBean>();
		// 取得标题
		String title = content.split("\\{")[0];

		ClickTextBean firstbean = new ClickTextBean();
		firstbean.desc = title;
		result.add(firstbean);
		if (content.contains("TEXT_CMD")) {
			// 根据规则拆分出来所有可点击字段
			List<String> clickCMDs = MatchUtils
					.matchCMD("\\{\\$TEXT_CMD+\\|.+?\\|.+?\\$", content);
			if (clickCMDs.size() > 0) {

				for (int i = 0; i < clickCMDs.size(); i++) {
					// E.g. "{$TEXT_CMD|Help|help$" splits into "{$TEXT_CMD", "Help" and "help$";
					// desc becomes "Help", and click drops the trailing '$' to give "help".
					String[] split = clickCMDs.get(i).split("\\|");
					ClickTextBean bean = new ClickTextBean();
					bean.clickType = "0";
					bean.desc = split[1];
					bean.click = split[2].substring(0, split[2].length() - 1);
					bean.title = title;
					result.add(bean);
				}
			}
		}

		// Link items are always appended after all command items, whatever their order in the
		// text; clickType "1" marks links and "0" marks commands.
		if (content.contains("TEXT_LINK")) {
			List<String> clickLinks = MatchUtils
					.matchCMD("\\{\\$TEXT_LINK+\\|.+?\\|.+?\\$", content);
			if (clickLinks.size() > 0) {
				for (int i = 0; i < clickLinks.size(); i++) {
					String[] split = clickLinks.get(i).split("\\|");
					ClickTextBean bean = new ClickTextBean();
					bean.clickType = "1";
					bean.desc = split[1];
					bean.click = split[2].substring(0, split[2].length() - 1);
					bean.title = title;
					result.add(bean);
				}
			}
		}
		return result;

	}

}
