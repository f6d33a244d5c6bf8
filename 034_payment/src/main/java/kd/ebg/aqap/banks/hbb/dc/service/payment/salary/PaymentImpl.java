/*
 * Submits a salary payout batch to the bank as a single XML upload. configFactory points the
 * connection at the PaySalaryUpload endpoint, adding the userPassword bank parameter to the query
 * string. pack builds a Message with a head and a body. The body carries batch-level fields from
 * the first payment, one map entry per payment and the summed total. parse reads only the response
 * head and sets a single state on every payment in the batch. The final per-payment outcome comes
 * from QueryPayImpl, which defaultQueryClass names.
 */
package kd.ebg.aqap.banks.hbb.dc.service.payment.salary;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hbb.dc.util.HeadPacker;
import kd.ebg.aqap.banks.hbb.dc.util.HeadParser;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PaymentImpl extends AbstractPayImpl {
    @Override
    public String getDeveloper() {
        return "dev02";
    }

    @Override
    public int getBatchSize() {
        return 100;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The query string carries the password from the bank parameters plus SIGDATA=1 and the
        // zh_CN locale. The URI and content-type header are set before the superclass configures
        // the rest.
        String uri = "/eb2e/eb2e-transfer.PaySalaryUpload.do?";
        uri += "userPassword=" + RequestContextUtils.getParameter().getBankParameter("userPassword") + "&SIGDATA=1&_locale=zh_CN";
        factory.setUri(uri);
        factory.setHttpHeader("content-type", "text/xml; charset=UTF-8");
        super.configFactory(factory);
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        EBGLogger logger = EBGLogger.getInstance().getLogger(this.getClass());
        //组织请求报文
        Element ebank_root = new Element("Message");
        // The head serial, payer account and purpose all come from paymentInfos[0], so every
        // payment in the batch is expected to share them. An empty array throws here.
        JDomUtils.addChild(ebank_root, HeadPacker.buildHead("eb2e-transfer.PaySalaryUpload", paymentInfos[0].getBankBatchSeqId()));
        BigDecimal sumAmount = new BigDecimal("0");
        Element body = JDomUtils.addChild(ebank_root, "Body");
        JDomUtils.addChild(body, "payerAcNo", paymentInfos[0].getAccNo());
        JDomUtils.addChild(body, "totalNum", paymentInfos.length + "");
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so March gives 2 + 1 = 3. The month and entry date come
        // from the current clock, not from the payments.
        int month = cal.get(Calendar.MONTH) + 1;
        JDomUtils.addChild(body, "releaseMonth", month + "");
        JDomUtils.addChild(body, "entryDate", DateUtil.formatDate(new Date()));
        // An empty explanation on the first payment falls back to the localized default purpose
        // text.
        if (StringUtils.isEmpty(paymentInfos[0].getExplanation())) {
            JDomUtils.addChild(body, "purpose", ResManager.loadKDString("代发", "PaymentImpl_0", "ebg-aqap-banks-hbb-dc", new Object[0]));
        } else {
            JDomUtils.addChild(body, "purpose", paymentInfos[0].getExplanation());
        }
        Element list = JDomUtils.addChild(body, "detailList");

        // key1Seq is 1-based, so j = 0 is written as "1". sumAmount accumulates each amount; for
        // example, 100.00 and 50.50 give a totalAmount of 150.50. A null amount throws in add.
        for (int j = 0; j < paymentInfos.length; j++) {
            Element map = JDomUtils.addChild(list, "map");
            BigDecimal amount = paymentInfos[j].getAmount();
            sumAmount = sumAmount.add(amount);

            JDomUtils.addChild(map, "key1Seq", j + 1 + "");
            JDomUtils.addChild(map, "key2AcNo", paymentInfos[j].getIncomeAccNo());
            JDomUtils.addChild(map, "key3AcName", paymentInfos[j].getIncomeAccName());
            JDomUtils.addChild(map, "key4NetSalary", paymentInfos[j].getAmount().toString());
            JDomUtils.addChild(map, "key5Postscript", paymentInfos[j].getExplanation());
        }

        // totalAmount is added after detailList, so it follows the list in the body's element
        // order.
        JDomUtils.addChild(body, "totalAmount", sumAmount.toString());
        String requestXml = JDomUtils.root2String(ebank_root, RequestContextUtils.getCharset());
        logger.info("转账请求报文，内容：" + requestXml);
        return requestXml;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse bankResponse = HeadParser.parserCommonInfo(root);
        // Only code 00000000, compared case-insensitively, counts as accepted, and it marks the
        // whole batch SUBMITED. Any other code marks the whole batch UNKNOWN rather than FAIL.
        if (!"00000000".equalsIgnoreCase(bankResponse.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "PaymentImpl_1", "ebg-aqap-banks-hbb-dc", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("交易处理中", "PaymentImpl_2", "ebg-aqap-banks-hbb-dc", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
        }

        // The response wraps the same payment list whose states were just updated in place.
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资申请（eb2e-transfer. PaySalaryUpload）", "PaymentImpl_3", "ebg-aqap-banks-hbb-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
