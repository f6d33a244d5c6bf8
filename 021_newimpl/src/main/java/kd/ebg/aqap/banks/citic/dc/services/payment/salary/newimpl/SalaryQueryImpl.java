/*
 * Builds the bank's DLUPRDET query for a salary payment batch and turns the XML reply into a
 * payment state for each payment. pack sends one request that names the batch only by the first
 * payment's package id. parse first checks the reply's top-level status. On success it matches
 * each returned row to a payment by account number, account name, amount and bank detail sequence,
 * then maps the row's status code to SUCCESS, SUBMITED, FAIL or UNKNOWN using three code tables.
 * Any other top-level status sets one state for the whole batch.
 */
package kd.ebg.aqap.banks.citic.dc.services.payment.salary.newimpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.citic.dc.services.PaymentInfosUtil;
import kd.ebg.aqap.banks.citic.dc.services.StatusCodeHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Serves as the query step for salary payments. The request built by pack and the reply read by
 * parse share the same action code that getBizCode returns.
 */
public class SalaryQueryImpl extends AbstractQueryPayImpl implements IQueryPay {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(SalaryQueryImpl.class);
    @Override
    public int getBatchSize() {
        // This fixed value is the batch size handed back to the base query framework.
        return 9999;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        // The list must hold at least one payment, because get(0) below would throw on an empty
        // list.
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        //设置报文头
        Element root = JDomUtils.createRoot("stream");
        JDomUtils.addChild(root, "action", "DLUPRDET");
        JDomUtils.addChild(root, "userName", RequestContextUtils.getBankParameterValue("username"));
        // Only the first payment's package id is sent, so every payment in the request is assumed
        // to belong to that same batch.
        JDomUtils.addChild(root, "clientID", paymentInfos.get(0).getPackageId());
        JDomUtils.addChild(root, "stt", "");

        // The request is serialised with the request context charset, and parse decodes the reply
        // with the same charset.
        String message = JDomUtils.root2String(root, RequestContextUtils.getCharset());

        return message;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseText) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // Uses the same charset as pack so that the request and reply are encoded consistently.
        String  encoding  =  RequestContextUtils.getCharset();
        Element parseRoot = JDomUtils.string2Root(responseText, encoding);
        String status = parseRoot.getChildText("status");
        String statusText = parseRoot.getChildText("statusText");
        if ("AAAAAAA".equals(status) ) {//前端交易成功
            Element list = parseRoot.getChild("list");
            // A reply without a list element is treated the same as a list with no rows.
            List<Element> rowList = list == null ? null : list.getChildren("row");
            if(rowList == null || rowList.size() == 0){
                // With no rows nothing can be matched, so every payment in the request is marked
                // UNKNOWN and the method returns early.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "SalaryQueryImpl_0", "ebg-aqap-banks-citic-dc", new Object[0]), "", ResManager.loadKDString(" 返回<row>节点为空，无法确定交易状态", "SalaryQueryImpl_1", "ebg-aqap-banks-citic-dc", new Object[0]));
                return new EBBankPayResponse(paymentInfos);
            }
            //交易成功
            Map<String,String> sucessMap=new HashMap<String,String>(){{
                put("AAAAAAA",ResManager.loadKDString("交易处理成功","SalaryQueryImpl_2","ebg-aqap-banks-citic-dc",new Object[0]));
            }};
            //银行处理中
            Map<String,String> submitedMap=new HashMap<String,String>(){{
                put("AAAAAAB",ResManager.loadKDString("经办成功待审核","SalaryQueryImpl_3","ebg-aqap-banks-citic-dc",new Object[0]));
                put("AAAAAAC",ResManager.loadKDString("预约支付成功","SalaryQueryImpl_4","ebg-aqap-banks-citic-dc",new Object[0]));
                put("AAAAAAD",ResManager.loadKDString("现金管理代理收款信息查询交易专用，表示扣款方审核通过，扣款成功。","SalaryQueryImpl_5","ebg-aqap-banks-citic-dc",new Object[0]));
                put("AAAAAAE",ResManager.loadKDString("已提交银行处理，需稍后使用“交易状态查询”交易（见3.6.6）进行查询。","SalaryQueryImpl_6","ebg-aqap-banks-citic-dc",new Object[0]));
                put("AAAAAAF",ResManager.loadKDString("批次导入提交成功。","SalaryQueryImpl_7","ebg-aqap-banks-citic-dc",new Object[0]));
                put("CCCCCCC",ResManager.loadKDString("交易处理中","SalaryQueryImpl_8","ebg-aqap-banks-citic-dc",new Object[0]));
                put("CP07823",ResManager.loadKDString("该笔单子现处于线程处理中状态。","SalaryQueryImpl_9","ebg-aqap-banks-citic-dc",new Object[0]));
                put("CP07818",ResManager.loadKDString("该笔单子现处于审核中状态。","SalaryQueryImpl_10","ebg-aqap-banks-citic-dc",new Object[0]));
                put("CP07819",ResManager.loadKDString("该笔单子现处审核完成,等待发送主机状态","SalaryQueryImpl_11","ebg-aqap-banks-citic-dc",new Object[0]));
                put("CMUP043",ResManager.loadKDString("交易处理中，请稍后查询。","SalaryQueryImpl_12","ebg-aqap-banks-citic-dc",new Object[0]));
                put("CMUP040",ResManager.loadKDString("交易处理中，请稍后再试。","SalaryQueryImpl_13","ebg-aqap-banks-citic-dc",new Object[0]));
                put("CP01135",ResManager.loadKDString("该笔单子现处于主机处理中状态。","SalaryQueryImpl_14","ebg-aqap-banks-citic-dc",new Object[0]));
                put("CP01141",ResManager.loadKDString("该笔单子现处于线程处理中状态。","SalaryQueryImpl_9","ebg-aqap-banks-citic-dc",new Object[0]));
                put("CP11001",ResManager.loadKDString("批量交易处理中，请稍后查询。","SalaryQueryImpl_15","ebg-aqap-banks-citic-dc",new Object[0]));
                put("CP11010",ResManager.loadKDString("交易处理中，请稍后查询。","SalaryQueryImpl_12","ebg-aqap-banks-citic-dc",new Object[0]));

                put("CMUP061",ResManager.loadKDString("交易待审核，请稍后查询。","SalaryQueryImpl_16","ebg-aqap-banks-citic-dc",new Object[0]));
                put("CMUP063",ResManager.loadKDString("交易等待继续审核，请稍后查询。","SalaryQueryImpl_17","ebg-aqap-banks-citic-dc",new Object[0]));
                put("CP01129",ResManager.loadKDString("该笔单子已经提交过现处于待审核状态。","SalaryQueryImpl_18","ebg-aqap-banks-citic-dc",new Object[0]));
                put("CP01131",ResManager.loadKDString("该笔单子已经提交过现处于审核中状态。","SalaryQueryImpl_19","ebg-aqap-banks-citic-dc",new Object[0]));
                put("CP01132",ResManager.loadKDString("该笔单子已经提交过现处审核完成,等待发送主机状态","SalaryQueryImpl_20","ebg-aqap-banks-citic-dc",new Object[0]));
                put("CP01133",ResManager.loadKDString("该笔单子已经提交过现处于预约成功,等待发送主机","SalaryQueryImpl_21","ebg-aqap-banks-citic-dc",new Object[0]));
            }};
            //交易结果未知
            Map<String,String> unknownMap=new HashMap<String,String>(){{
                put("CP07824",ResManager.loadKDString("该笔单子现处于撤销状态未知\t。\t。\t","SalaryQueryImpl_22","ebg-aqap-banks-citic-dc",new Object[0]));
                put("CP01140",ResManager.loadKDString("该笔单子已经提交并且状态未知。","SalaryQueryImpl_23","ebg-aqap-banks-citic-dc",new Object[0]));
                put("BBBBBBB",ResManager.loadKDString("批次处理部分成功。","SalaryQueryImpl_24","ebg-aqap-banks-citic-dc",new Object[0]));
                put("CP07821",ResManager.loadKDString("该笔单子交易处理失败(部分失败情况)。","SalaryQueryImpl_25","ebg-aqap-banks-citic-dc",new Object[0]));
                put("unknown",ResManager.loadKDString("交易结果未知","SalaryQueryImpl_0","ebg-aqap-banks-citic-dc",new Object[0]));

                put("KHD0003", ResManager.loadKDString("查询状态未知","SalaryQueryImpl_26","ebg-aqap-banks-citic-dc",new Object[0]));
                put("KHD0022",ResManager.loadKDString("原交易状态未知，请稍后查询。","SalaryQueryImpl_27","ebg-aqap-banks-citic-dc",new Object[0]));
                put("KHD0023",ResManager.loadKDString("银行已受理，原交易不存在或状态不正确，请核对流水后查询。","SalaryQueryImpl_28","ebg-aqap-banks-citic-dc",new Object[0]));
            }};
            for (int i=0;i<rowList.size();i++){
                Element row=rowList.get(i);
                String abstrat= row.getChildTextTrim("abstract");
                String recAccountName= row.getChildTextTrim("recAccountName");
                String recAccountNo= row.getChildTextTrim("recAccountNo");
                String tranAmount= row.getChildTextTrim("tranAmount");
                String orderRstCode= row.getChildTextTrim("status");
                String orderRstMessage= row.getChildTextTrim("statusText");
                //银行明细流水
                String bankdetailSeq= row.getChildTextTrim("field1");

                String field2= row.getChildTextTrim("field2");
                String field3= row.getChildTextTrim("field3");

                logger.info("收款账号"+recAccountNo+",金额"+tranAmount+",交易状态："+orderRstCode);
                // A row is matched to a payment by receiving account number, account name and
                // amount.
                PaymentInfo paymentInfo=PaymentInfosUtil.selectPaymentInfo(paymentInfos,recAccountNo,recAccountName,tranAmount);
                // Rows that match no payment, or whose sequence differs, are skipped. Such
                // payments keep whatever state they already had and are still returned at the end.
                if(null == paymentInfo || !paymentInfo.getBankDetailSeqId().equals(bankdetailSeq)){
                    continue ;//对不上单子
                }
                // The checks run in a fixed order: success codes first, then in-progress codes,
                // and only then failure or unknown. A code listed in two tables therefore takes
                // the earlier outcome.
                if (!StringUtils.isEmpty(sucessMap.get(orderRstCode))) {
                    logger.info("转换后交易状态：交易成功");
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "SalaryQueryImpl_29", "ebg-aqap-banks-citic-dc", new Object[0]), orderRstCode, orderRstMessage);
                } else if (!StringUtils.isEmpty(submitedMap.get(orderRstCode))) {
                    logger.info("转换后交易状态：银行处理中");
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "SalaryQueryImpl_30", "ebg-aqap-banks-citic-dc", new Object[0]), orderRstCode, orderRstMessage);
                } else if (!StatusCodeHelper.isUnkownCode(orderRstCode) && StringUtils.isEmpty(unknownMap.get(orderRstCode))) {
                    // An empty row status carries no evidence of failure, so it becomes UNKNOWN
                    // rather than FAIL.
                    if (StringUtils.isEmpty(orderRstCode)) {
                        logger.info("转换后交易状态：交易结果未知");
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "SalaryQueryImpl_0", "ebg-aqap-banks-citic-dc", new Object[0]), orderRstCode, orderRstMessage);
                    } else {
                        logger.info("转换后交易状态：交易失败");
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败", "SalaryQueryImpl_31", "ebg-aqap-banks-citic-dc", new Object[0]), orderRstCode, orderRstMessage);
                    }
                } else {
                    // Covers codes that StatusCodeHelper flags as unknown or that are listed in
                    // unknownMap.
                    logger.info("转换后交易状态：交易结果未知");
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "SalaryQueryImpl_0", "ebg-aqap-banks-citic-dc", new Object[0]), orderRstCode, orderRstMessage);
                }
            }
        }else if (StatusCodeHelper.isDoingCode(status)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "SalaryQueryImpl_30", "ebg-aqap-banks-citic-dc", new Object[0]), status, statusText);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "SalaryQueryImpl_0", "ebg-aqap-banks-citic-dc", new Object[0]), status, statusText);
        }
        // Returns the original payment list, which holds both updated and untouched payments.
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        // No developer is given for this implementation.
        return null;
    }

    @Override
    public String getBizCode() {
        // Must match the action value written by pack.
        return "DLUPRDET";
    }

    @Override
    public String getBizDesc() {
        return  ResManager.loadKDString("银行对私付款明细查询接口DLUPRDET", "SalaryQueryImpl_32", "ebg-aqap-banks-citic-dc", new Object[0]);
    }
}
