/*
 * Builds the bank's XML balance query and turns its reply into a single balance entry. pack makes
 * a head with business code 200108, flag "0" and a new sequence, builds the body from the request
 * through RequestPacker, and joins the two into the request text. parse uses CommonUtil to read
 * the reply root and check that it succeeded, checks that the returned account matches the
 * requested one, and then maps the balance, available balance and currency into a BalanceInfo.
 */
package kd.ebg.aqap.banks.lzccb.dc.service.balance;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.lzccb.dc.service.utils.CommonUtil;
import kd.ebg.aqap.banks.lzccb.dc.service.utils.RequestPacker;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {
	private static final EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBalanceImpl.class);

	@Override
	public String pack(BankBalanceRequest bankBalanceRequest) {
		return packNormalTodayBalance(bankBalanceRequest);
	}

	@Override
	public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String res) {
		return parseNormalTodayBalance(bankBalanceRequest, res);
	}

	@Override
	public String getDeveloper() {
		return null;
	}

	/**
	 * 业务代码
	 */
	@Override
	public String getBizCode() {
		return "200108";
	}

	/**
	 * 业务描述
	 */
	@Override
	public String getBizDesc() {
		return ResManager.loadKDString("账户余额","TodayBalanceImpl_4",
                "ebg-aqap-banks-lzccb-dc", new Object[0]);
	}


	/**
	 * The code passed to the head here is the same one getBizCode reports, so both must change
	 * together.
	 */
	public String packNormalTodayBalance(BankBalanceRequest request) throws EBServiceException {
		Element head = RequestPacker.getHeadPackerData("200108", "0", Sequence.genSequence());
		Element body = RequestPacker.getBalanceRequestBody(request);
		return RequestPacker.getRequest(head, body);
	}

	/**
	 * The success check comes before any body field is read, so a failed reply stops here with
	 * CommonUtil's error.
	 */
	public EBBankBalanceResponse parseNormalTodayBalance(BankBalanceRequest request, String response) throws EBServiceException {
		Element element = CommonUtil.getResponseElement(response);
		CommonUtil.resSuccessCheck(element);
		//获取body体
		Element body = element.getChild("body");
		// The account compare ignores case; a different returned account throws a service
		// exception after logging both numbers, and no balance is returned.
		if(!body.getChildText("acno").equalsIgnoreCase(request.getAcnt().getAccNo())){
			logger.error("本次余额查询异常，请求查询的账户号【"+request.getAcnt().getAccNo()+"】与返回的账户号【"+body.getChildText("acno")+"】不一致");
			throw EBExceiptionUtil.serviceException(ResManager.loadKDString("余额查询接口请求账户号和返回的账户不一致。","TodayBalanceImpl_5",
                    "ebg-aqap-banks-lzccb-dc", new Object[0]));
		}
		EBBankBalanceResponse balanceRsp = new EBBankBalanceResponse();
		BalanceInfo balanceInfo = new BalanceInfo();
		//当前余额
		String balance =  body.getChildText("balance");
		// An empty or missing balance counts as zero, so new BigDecimal gets "0.0" and not an
		// empty string, which it would reject.
		if(StringUtils.isEmpty(balance)){
			balance = "0.0";
		}
		//可用余额
		String useBalance =  body.getChildText("use_balance");
		if(StringUtils.isEmpty(useBalance)){
			useBalance = "0.0";
		}
		//币种
		String curCode = body.getChildText("cur_code");
		// Any non-numeric balance text still makes the BigDecimal constructor throw
		// NumberFormatException.
		balanceInfo.setCurrentBalance(new BigDecimal(balance));
		balanceInfo.setAvailableBalance(new BigDecimal(useBalance));
		// If the bank sends no currency, the currency from the request is used.
		balanceInfo.setBankCurrency(StringUtils.isEmpty(curCode)?request.getBankCurrency():curCode);
		// The time stamp is the local time when the reply is parsed; the reply supplies no time.
		balanceInfo.setBalanceDateTime(LocalDateTime.now());
		// A new BankAcnt holding only the requested account number is attached, not the request's
		// account object.
		BankAcnt bankAcnt = new BankAcnt();
		String accNo = request.getAcnt().getAccNo();
		bankAcnt.setAccNo(accNo);
		balanceInfo.setBankAcnt(bankAcnt);
		// The response always holds exactly one balance entry.
		List<BalanceInfo> balanceInfos = new ArrayList<BalanceInfo>();
		balanceInfos.add(balanceInfo);
		balanceRsp.setBalances(balanceInfos);
		return balanceRsp;
	}

}
