/*
 * Builds and reads the bank's single-payment message for the xhj8016 code. pack takes the first
 * payment of the request and joins a fixed, positional list of fields with '#'. The trade date
 * comes from the TEST_TIME bank parameter or today's date, and the transfer route comes from the
 * payee type and BankBusinessConfig. parse keeps the body line via ResponseStrUtil.process, splits
 * it on '#', and sets a state on that same first payment from the leading response code. The final
 * outcome is then looked up through OutterBankQueryPayImpl.
 */
package kd.ebg.aqap.banks.hxb.dc.services.payment.singlepay;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hxb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.hxb.dc.services.payment.company.outterBank.OutterBankQueryPayImpl;
import kd.ebg.aqap.banks.hxb.dc.utils.HXB_DC_Constants;
import kd.ebg.aqap.banks.hxb.dc.utils.Packer;
import kd.ebg.aqap.banks.hxb.dc.utils.ResponseStrUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Description: 单笔付款(xhj8016)
 *
 */
public class XHJ8016Impl extends AbstractPayImpl implements IPay, HXB_DC_Constants {
    @Override
    public int getBatchSize() {
        // A batch size of one matches pack and parse, which read only element 0 of the payment
        // list.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return OutterBankQueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // Only the first payment is packed; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        List<String> req = new ArrayList<>(16);
        req.add(getBizCode());//业务交易代码

        req.add(paymentInfo.getBankBatchSeqID());//流水号

        // 测试时可通过银行参数 TEST_TIME 指定交易日期
        String testTime = EBContext.getContext().getParameter().getBankParameter("TEST_TIME");
        // TEST_TIME is sent exactly as configured, with no format check; otherwise the date is
        // eight digits, year then month then day.
        if(!StringUtils.isEmpty(testTime)){
            req.add(testTime);
        }else{
            req.add(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")));//交易日期
        }

        // The bank reads fields by position, so placeholders must stay in their slots; this one is
        // an empty string, while later placeholders are a single space.
        req.add("");//渠道类型

        req.add(paymentInfo.getAccNo());//付款帐号

        req.add(" ");//备用域1

        // The amount is sent in its toString form; a null amount throws NullPointerException here.
        req.add(paymentInfo.getAmount().toString());//交易金额

        req.add(paymentInfo.is2Individual() ? "1" : "0");//对公/对私标志 1 对私 0 对公

        // The same-bank check comes first, so for same-bank payments the configured channel is
        // ignored. Otherwise the config is compared ignoring case: "BIG" gives 0, "Same" gives 1,
        // and any other or null value gives 3.
        if (paymentInfo.is2SameBank()) {
            req.add("4");
        } else if ("big".equalsIgnoreCase(BankBusinessConfig.getTransChannal())) {
            req.add("0");
        } else if ("same".equalsIgnoreCase(BankBusinessConfig.getTransChannal())) {
            req.add("1");
        } else {
            req.add("3");
        }//转账汇路：同行为 4，其余按配置的渠道取值

        req.add(paymentInfo.getIncomeAccNo());//收款帐号

        req.add(paymentInfo.getIncomeAccName());//收款人姓名

        req.add(paymentInfo.getIncomeCnaps());//收款行行号

        req.add(paymentInfo.getIncomeBankName());//收款行行名

        // With the flag on, the remark is built by Packer.getKDExp, using the "" overload when the
        // explanation is empty. With the flag off, the raw explanation is sent, and a null one is
        // sent as an empty value.
        if (BankBusinessConfig.isAddKDFlagToPay()) {
            if (!StringUtils.isEmpty(paymentInfo.getExplanation())) {
                req.add(Packer.getKDExp(paymentInfo));
            } else {
                req.add(Packer.getKDExp(paymentInfo, ""));//附言
            }
        } else {
            req.add(paymentInfo.getExplanation() == null ? "" : paymentInfo.getExplanation());//附言
        }

        req.add(" ");//注：实时跨行付款时需要输入短消息

        req.add(" ");//用途

        req.add(" ");//原票据种类

        req.add("@@@@");//备用域2

        // The values are not escaped. String.join writes a null element as the text "null", so a
        // null payee name is sent as "null".
        return String.join(String.valueOf('#'), req);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {

        // Only the second CRLF-separated line is parsed when the response has more than one line.
        responseStr = ResponseStrUtil.process(responseStr);

        PaymentInfo paymentInfo = request.getPaymentInfos().get(0);

        String[] elements = StringUtils.split(responseStr, "#");

        if (!(elements != null && elements.length >= 1)) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("\u94f6\u884c\u8fd4\u56de\u62a5\u6587\u4e3a\u7a7a\u3002", "InnerBankPayImpl_2", "ebg-aqap-banks-hxb-dc", new Object[0]));
        }
        String responseCode = elements[0];//响应码

        String responseMsg;//响应信息
        // With three or more fields, the message shows fields 1 and 2. Otherwise it echoes field
        // 0, the response code.
        if (elements.length > 2) {
            responseMsg = String.format(
                    ResManager.loadKDString("\u4f01\u4e1a\u7aef\u6d41\u6c34\u53f7:%1$s;\u5907\u7528\u57df1:%2$s\u3002", "InnerBankPayImpl_11", "ebg-aqap-banks-hxb-dc", new Object[0]),
                    elements[1], elements[2]);
        } else {
            responseMsg = String.format(ResManager.loadKDString("\u62a5\u6587\u6807\u8bc6:%s\u3002", "InnerBankPayImpl_12", "ebg-aqap-banks-hxb-dc", new Object[0]), elements[0]);
        }

        // A success code only marks the payment as submitted, not as succeeded, and it carries no
        // response code or message.
        if (SUCCESS_CODE.equalsIgnoreCase(responseCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED,
                    ResManager.loadKDString("\u94f6\u884c\u5df2\u63a5\u6536", "InnerBankPayImpl_6", "ebg-aqap-banks-hxb-dc", new Object[0]), "", "");
        } else if ("EL4114".equalsIgnoreCase(responseCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL,
                    ResManager.loadKDString("\u4ea4\u6613\u5931\u8d25", "InnerBankPayImpl_7", "ebg-aqap-banks-hxb-dc", new Object[0]), responseCode,
                    ResManager.loadKDString("\u8d26\u53f7\u6216\u5361\u53f7\u65e0\u6548\u3002", "InnerBankPayImpl_8", "ebg-aqap-banks-hxb-dc", new Object[0]));
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                    ResManager.loadKDString("\u4ea4\u6613\u7ed3\u679c\u672a\u77e5", "InnerBankPayImpl_9", "ebg-aqap-banks-hxb-dc", new Object[0]), responseCode,
                    responseMsg);
        }

        // The state was set on the first payment in place. The response wraps the request's whole
        // list.
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "567";
    }

    @Override
    public String getBizCode() {
        return "xhj8016";
    }

    @Override
    public String getBizDesc() {
        return "xhj8016";
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // This implementation answers false for every payment.
        return false;
    }
}
