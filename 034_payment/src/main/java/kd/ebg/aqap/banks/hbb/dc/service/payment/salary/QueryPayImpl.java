/*
 * Determines the status of a submitted salary batch over two query rounds. When the first payment
 * has no joinno, pack builds a list query by payer account and ERP journal number, configFactory
 * targets the list endpoint, and the list parse writes the first returned batchNo onto every
 * payment as joinno. When joinno is present, pack stores it in the EBContext running params and
 * builds a detail query. configFactory reads those params to switch to the detail endpoint, so
 * pack must run before configFactory in the same context. The detail parse matches each returned
 * row to a payment by account and amount, then maps trsState to a payment state.
 */
package kd.ebg.aqap.banks.hbb.dc.service.payment.salary;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hbb.dc.util.HeadPacker;
import kd.ebg.aqap.banks.hbb.dc.util.HeadParser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 批量代发查询（先查列表取批次号，再查明细）
 */

public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay{

	private static final String TRANCODE="eb2e-transfer.PaySalaryListQry";
	private static final String TRANCODEDEATIL="eb2e-transfer.PaySalaryDetailQry";
	private EBGLogger logger = EBGLogger.getInstance().getLogger(this.getClass());


	@Override
	public int getBatchSize() {
		return 100;
	}
	@Override
	public void configFactory(ConnectionFactory factory) {
		// The list endpoint is the default. The detail endpoint is used only when running params
		// carry a non-empty joinno, which only pack puts there.
		String transCode = TRANCODE;
		Map<String, String> runningParams = EBContext.getContext().getRunningParams();
		if (runningParams != null && StringUtils.isNotEmpty(runningParams.get("joinno"))) {
			transCode = TRANCODEDEATIL;
		}
		String uri = "/eb2e/" + transCode + ".do?";
		uri += "userPassword=" + RequestContextUtils.getParameter().getBankParameter("userPassword") + "&SIGDATA=1&_locale=zh_CN";
		factory.setUri(uri);
		factory.setHttpHeader("content-type", "text/xml; charset=UTF-8");
		super.configFactory(factory);
	}


	@Override
	public String pack(BankPayRequest bankPayRequest) {
		// Every payment receives the same joinno from the list parse, so reading the first payment
		// decides for the whole batch.
		String joinno = PaymentInfoSysFiled.get(bankPayRequest.getPaymentInfos().get(0), "joinno");//当前只取第一笔
		if (StringUtils.isNotEmpty(joinno)) { //如果是发现之前查询出来的结果中有的话，那么就可以用这个参数
			// The map is created when absent so that configFactory can find joinno afterwards.
			Map<String, String> runningParams = EBContext.getContext().getRunningParams();
			if (runningParams == null) {
				runningParams = new HashMap<>(1);
				EBContext.getContext().setRunningParams(runningParams);
			}
			runningParams.put("joinno", joinno);
			return packDetail(joinno);
		} else
			return packList(bankPayRequest);
	}

	public String packList(BankPayRequest bankPayRequest) {
		List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
		Element ebank_root = new Element("Message");
		//组织请求报文
		JDomUtils.addChild(ebank_root, HeadPacker.buildHead(TRANCODE,paymentInfos.get(0).getBankBatchSeqId()));
		// 构建ebank_root下的Body
		Element body = JDomUtils.addChild(ebank_root, "Body");
		JDomUtils.addChild(body, "payerAcNo", paymentInfos.get(0).getAccNo());
		// ERPJnlNo is the bank batch sequence id, the same value the salary upload used as its
		// head serial, which ties this query to that submitted batch.
		JDomUtils.addChild(body, "ERPJnlNo", paymentInfos.get(0).getBankBatchSeqId());
		return JDomUtils.root2String(ebank_root, RequestContextUtils.getCharset());
	}

	public String packDetail(String joinno) {
		Element ebank_root = new Element("Message");
		//组织请求报文
		JDomUtils.addChild(ebank_root, HeadPacker.buildHead(TRANCODEDEATIL, Sequence.genSequence()));
		// 构建ebank_root下的Body
		Element body = JDomUtils.addChild(ebank_root, "Body");
		JDomUtils.addChild(body, "batchNo", joinno);
		JDomUtils.addChild(body, "paging", "0");//1:分页 0:不分页
		return JDomUtils.root2String(ebank_root, RequestContextUtils.getCharset());
	}

	/**
	 * On success this parse changes no payment state and only records joinno, so the next round
	 * sends a detail query. An empty or missing list returns with the payments untouched. A
	 * non-success code marks every payment UNKNOWN.
	 */
	public void parse(List<PaymentInfo> PaymentInfos, String rspStr) {
		String encoding = RequestContextUtils.getCharset();
		Element bank_root = JDomUtils.string2Root(rspStr, encoding);
		Element body = bank_root.getChild("Body");
		BankResponse bankResponse = HeadParser.parserCommonInfo(bank_root);
		if ("00000000".equals(bankResponse.getResponseCode())) {
			List<Element> lists = body.getChildren("list");
			if (lists == null || lists.size() == 0)
				return;
			// 只取第一条列表记录的批次号
			Iterator iterator = lists.iterator();
			// Only the first list element is read, even when the bank returns several.
			if (iterator.hasNext()) {
				Element element = (Element) iterator.next();
				String jnlNo = element.getChildText("batchNo");
				logger.info("获取到的流水号：" + jnlNo);
				PaymentInfoSysFiled.set(PaymentInfos, "joinno", jnlNo); //填充单子
			}
			logger.info("查询代发工资列表（"+TRANCODE+"）出错");
		}else { //银行接口的返回有异常的情况下, 设置为未知
			EBGBusinessUtils.setPaymentState(PaymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "QueryPayImpl_0", "ebg-aqap-banks-hbb-dc", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
		}
	}

	/**
	 * 查询代发工资详情
	 * @param rspStr
	 */
	public void parse(PaymentInfo[] paymentInfos, String rspStr) {
		String encoding = RequestContextUtils.getCharset();
		Element bank_root = JDomUtils.string2Root(rspStr, encoding);
		Element body = bank_root.getChild("Body");
		BankResponse bankResponse = HeadParser.parserCommonInfo(bank_root);
		String bankStatus = bankResponse.getResponseCode();
		// An empty detailList is treated like an unconfirmed transaction. Every payment is marked
		// UNKNOWN instead of being left as it was.
		if("00000000".equalsIgnoreCase(bankResponse.getResponseCode())){
			List<Element> lists = body.getChildren("detailList");
			if (lists == null || lists.size() == 0) { //银行返回数据为空， 那么也设置成交易未知的
				EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "QueryPayImpl_0", "ebg-aqap-banks-hbb-dc", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
				return;
			}
			for( Element element : lists){
				String key2AcNo = element.getChildText("key2AcNo");
				// The amount text is passed to new BigDecimal, which throws if the element is
				// absent or not numeric.
				String key4NetSqlary = element.getChildText("key4NetSqlary");

				// Rows are matched to payments by payee account and amount. An unmatched row is
				// logged and skipped, and a payment with no matching row keeps its earlier state.
				PaymentInfo payment = EBGBusinessUtils.selectPaymentInfo(paymentInfos, key2AcNo, new BigDecimal(key4NetSqlary));
				if (payment == null) {
					logger.info("找不到付款信息");
					continue;
				}
				String returnCode = JDomUtils.getChildText(element, "trsState");
				String  errMsg = JDomUtils.getChildText(element, "errMsg");
				logger.info("返回码为：" + returnCode + "--" + bankStatus);
				// Codes are compared case-insensitively: "C" or "c" gives SUCCESS, "F" gives FAIL
				// with the bank's errMsg, and "BH" gives SUBMITED. Any other code gives UNKNOWN,
				// also carrying errMsg.
				if("C".equalsIgnoreCase(returnCode)){ // 成功
					EBGBusinessUtils.setPaymentState(payment, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryPayImpl_1", "ebg-aqap-banks-hbb-dc", new Object[0]), bankStatus, bankResponse.getResponseMessage());
				}else if("F".equalsIgnoreCase(returnCode)){ // 失败
					EBGBusinessUtils.setPaymentState(payment, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayImpl_2", "ebg-aqap-banks-hbb-dc", new Object[0]), bankStatus, errMsg);
				}else if("BH".equalsIgnoreCase(returnCode)){ // 解释为处理中
					EBGBusinessUtils.setPaymentState(payment, PaymentState.SUBMITED, ResManager.loadKDString("交易处理中", "QueryPayImpl_3", "ebg-aqap-banks-hbb-dc", new Object[0]), bankResponse.getResponseCode(), errMsg);
				}else{ //其他状态设置支付单为未知，附带返回的错误信息(errMsg)
					EBGBusinessUtils.setPaymentState(payment, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "QueryPayImpl_0", "ebg-aqap-banks-hbb-dc", new Object[0]), bankStatus, errMsg);
				}
			}
		}else { //银行接口的返回有异常的情况下, 设置为未知
			EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "QueryPayImpl_0", "ebg-aqap-banks-hbb-dc", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
		}
	}

	@Override
	public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
		PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
		// This is the same joinno test pack applies, so each response is parsed by the method
		// matching the request that was sent: array form for detail, list form for the batch list.
		String joinno = PaymentInfoSysFiled.get(bankPayRequest.getPaymentInfos().get(0), "joinno");//当前只取第一笔
		if (StringUtils.isNotEmpty(joinno)) {
			parse(paymentInfos, rspStr);
		} else {
			parse(bankPayRequest.getPaymentInfos(), rspStr);
		}
		return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
	}

	@Override
	public String getDeveloper() {
		return "";
	}

	@Override
	public String getBizCode() {
		// The list transaction code serves as the business code for both query rounds.
		return TRANCODE;
	}

	@Override
	public String getBizDesc() {
		return "";
	}

}
