/*
 * Queries the transaction details of one account over a date range, page by page, and turns each
 * dto element of a reply into a DetailInfo. The framework's current-page value is the shared
 * state. pack forces it to 1 on the first request and sends it as the start field with a fixed
 * size of 15. parse then either marks the last page through DetailPage or advances start by 15.
 * pack and parse therefore have to alternate on the same instance for the paging to hold.
 */
package kd.ebg.aqap.banks.xmb.cmp.services.detail;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.xmb.cmp.services.TConstants;
import kd.ebg.aqap.banks.xmb.cmp.services.helper.PackHelper;
import kd.ebg.aqap.banks.xmb.cmp.services.helper.ParserHelper;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 交易明细查询
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail,IHisDetail {

	@Override
	public boolean isSupportPage() {
		return true;
	}

	@Override
	public String pack(BankDetailRequest bankDetailRequest) {
		String currentPage = getCurrentPage();
		// A null or "0" value means no page has been requested yet.
		if (currentPage == null || "0".equals(currentPage)) {
			// 报文要求第一页从1开始
			setCurrentPage(1);
		}
		return packRequest(bankDetailRequest);
	}

	private String packRequest(BankDetailRequest bankDetailRequest) {
		BankAcnt bankAcnt = bankDetailRequest.getAcnt();
		Element body = JDomUtils.createRoot("body");
		JDomUtils.addChild(body, "acctNo", bankAcnt.getAccNo());
		JDomUtils.addChild(body, "currency", bankDetailRequest.getBankCurrency());
		JDomUtils.addChild(body, "startDate", LocalDateUtil.formatDate(bankDetailRequest.getStartDate()));
		JDomUtils.addChild(body, "endDate", LocalDateUtil.formatDate(bankDetailRequest.getEndDate()));

		// start is sent as whatever the paging state holds, and after the first page this is a
		// 1-based record offset, not a page count.
		JDomUtils.addChild(body, "start", getCurrentPage());
		// 每页15笔
		JDomUtils.addChild(body, "size", "15");
		return PackHelper.getPackMessage(TConstants.TR_CODE_DETAIL, Sequence.genSequence(), body);
	}

	@Override
	public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String res) {

		// The paging state is updated from the reply's total, start and size before the head check
		// below runs.
		if (DetailPage.isLastPage(res)) {
			setLastPage(true);
		} else {
			// Adding the page size makes start run 1, 16, 31 and so on, so with a total of 40 the
			// third request starts at record 31.
			int page = Integer.parseInt(getCurrentPage()) + 15;
			setCurrentPage(page);
		}
		//判断是否成功
		ParserHelper.judgeHeadMessage(res);
		List<DetailInfo> detailList = getDetailList(bankDetailRequest, res);
		return new EBBankDetailResponse(detailList);
	}

	private List<DetailInfo> getDetailList(BankDetailRequest bankDetailRequest, String res) {
		List<DetailInfo> detailList = new ArrayList<>(16);
		
		Element body = ParserHelper.getBodyMessage(res);
		//如果没有交易明细
		if(body.getChild("array")==null){
			return detailList;
		}
		//明细
		Element array = body.getChild("array");
		List<Element> dtos = array.getChildren("dto");
		for (Element element : dtos) {
			DetailInfo detailInfo = new DetailInfo();
			detailInfo.setCurrency(element.getChildText("currency"));

			// 账号信息
			BankAcnt bankAcnt = bankDetailRequest.getAcnt();
			detailInfo.setAccNo(bankAcnt.getAccNo());// 账号
			detailInfo.setBankVersionID(bankAcnt.getBankVersionId());// 银企互联版本, 报文版本
			detailInfo.setBankLoginID(bankAcnt.getBankLoginId());// 银企互联用户号
			detailInfo.setBankName(bankAcnt.getBankName());
			detailInfo.setAccName(bankAcnt.getAccName());
			
			String trDate = element.getChildText("trDate");
			String trTime = element.getChildText("trTime");

			LocalDate localDate = LocalDateUtil.parserDate(trDate);
			detailInfo.setTransDate(localDate);

			// An empty trTime is padded with six zeros, so the transaction time becomes midnight
			// of trDate.
			if(StringUtils.isEmpty(trTime)){
				detailInfo.setTransTime(LocalDateUtil.parseDateTime(trDate + "000000"));
			}else{
				detailInfo.setTransTime(LocalDateUtil.parseDateTime(trDate + trTime));
			}

			// 收支相关字段获得
			String flag = element.getChildText("drcrFlag");
			BigDecimal amt = BigDecimal.ZERO;
			// An empty or missing amt counts as zero.
			if (!StringUtils.isEmpty(element.getChildText("amt"))) {
				amt = new BigDecimal(element.getChildText("amt"));
			}

			// Only C (credit) and D (debit) set the amounts; any other flag leaves both amount
			// fields unset.
			if ("C".equals(flag)) {
				detailInfo.setCreditAmount(amt);
				detailInfo.setDebitAmount(BigDecimal.ZERO);
			} else if ("D".equals(flag)) {
				detailInfo.setDebitAmount(amt);
				detailInfo.setCreditAmount(BigDecimal.ZERO);
			}
			detailInfo.setBalance(new BigDecimal(element.getChildText("balance")));

			detailInfo.setOppAccName(element.getChildText("oppAcctName"));
			detailInfo.setOppBankName(element.getChildText("oppBankName"));
			detailInfo.setOppAccNo(element.getChildText("oppAcctNo"));
			detailInfo.setExplanation(element.getChildText("summary"));
			// Every row is marked as history, whichever of IDetail or IHisDetail drove the query.
			detailInfo.setHistory(Boolean.TRUE);
			// The raw dto element goes to MatchRule, which stores its structured data as JSON on
			// the entry.
			String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(element);
			detailInfo.setJsonMap(jsonStr);
			
			// hostSerialNo becomes the bank-side detail number of the entry.
			detailInfo.setBankDetailNo(element.getChildText("hostSerialNo"));
			detailList.add(detailInfo);
		}

		return detailList;
	}

	@Override
	public String getDeveloper() {
		return null;
	}

	@Override
	public String getBizCode() {
		return TConstants.TR_CODE_DETAIL;
	}

	@Override
	public String getBizDesc() {
		return ResManager.loadKDString("明细查询", "DetailImpl_0", "ebg-aqap-banks-xmb-cmp", new Object[0]);
	}

	@Override
	public void configFactory(ConnectionFactory factory) {
		super.configFactory(factory);
		factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
	}
}
