/*
 * Holds the paging rule for detail queries. Tags step by the fixed page size of 50. A reply ends
 * paging when its retCode is not 000000 or when it returns fewer than 50 records.
 */
package kd.ebg.aqap.banks.bea.dc.detail;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class DetailPage {
	/**
	 * 每页记录数
	 */
	public final static int PAGENUMBER = 50; // 页码每页大小

	/***
	 * 第一页页码
	 *
	 * @return 页码
	 */
	public String getFirstPageTag() {
		return "1";
	}

	/***
	 * 后续页mTag
	 *
	 * @return  下一页页码
	 */
	public static String getNextPageTag(String currentPage) {
		return String.valueOf(Integer.parseInt(currentPage) + PAGENUMBER);
	}

	/**
	 * 是否为最后一页
	 *
	 * @param rspStr 银行响应报文
	 * @return 是否为最后一页
	 */
	public static boolean isLastPage(String rspStr) {
		EBGLogger logger = EBGLogger.getInstance().getLogger(DetailPage.class);
		int retRecords;
		// The RETURN_MESSAGE wrapper tags are removed so the rest of the XML can be parsed with
		// the request charset.
		rspStr = rspStr.replace("<RETURN_MESSAGE>", "").replace("</RETURN_MESSAGE>", "");
		Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
		// 判断retCode的返回值，如果返回值不为'000000',则视为最后一页
		Element opRep = JDomUtils.getChildElement(root, "opRep");
		String retCode = JDomUtils.getChildText(opRep, "retCode");

		if (!"000000".equalsIgnoreCase(retCode)) {
			// 返回值不为'000000',则表示调度失败，直接退出
			return true;
		}

		// 调度成功，就取返回记录数
		Element opResult = JDomUtils.getChildElement(opRep, "opResult");
		String total_num = JDomUtils.getChildText(opResult,"TOTAL_NUM");
		logger.info("明细查询本次返回成功笔数："+total_num);
		// 判断本次返回记录数如果是空，则认为本次返回记录数为0
		retRecords = Integer.parseInt(StringUtils.isEmpty(total_num) ? "0" : total_num);
		// 本次返回记录数小于每页记录数,则认为是最后一页
		logger.info("东亚银行明细查询是否是最后一页：{}", retRecords < PAGENUMBER);
		return retRecords < PAGENUMBER;

	}
}
