/*
 * Submits one batch of individual payments in three network steps: pack runs the account lookup,
 * writes the batch as a text file and uploads it, then sends a file-confirmation request whose
 * reply gives the bank's name for the file. That name goes into the XML payment request that pack
 * returns, and parse maps the bank's reply onto the state of every payment. All batch-level values
 * come from the first PaymentInfo, so the request must hold at least one payment. Status checks
 * are handed to BatchIndividualQueryPayImpl.
 */
package kd.ebg.aqap.banks.ceb.dc.services.payment.newbatchPay;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ceb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.BatchIndividualQueryPayImpl;
import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.BatchPayerInfos;
import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.CEB_DCFileUtils;
import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.PayPacker;
import kd.ebg.aqap.banks.ceb.dc.services.proxy.FileUpload;
import kd.ebg.aqap.banks.ceb.dc.utils.DateHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class NewBatchIndividualPayImpl extends AbstractPayImpl implements IPay {

    private static EBGLogger log = EBGLogger.getInstance().getLogger(NewBatchIndividualPayImpl.class);

    @Override
    public int getBatchSize() {
        return 2000;
    }

    public Class<? extends IQueryPay> defaultQueryClass() {
        return BatchIndividualQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "ychiu";
    }


    @Override
    public String getBizCode() {
        return "b2e005026";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("专属代发","NewBatchIndividualPayImpl_0","ebg-aqap-banks-ceb-dc");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String pack(BankPayRequest request) {
        // Every step below reads paymentInfos.get(0), so an empty list fails with an exception
        // before anything is sent.
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();

        QueryInnerAccountNo queryInnerAccountNo = new QueryInnerAccountNo();

        // Must finish before the upload and before packBatchPay reads the XZAccountNo running
        // parameter.
        queryInnerAccountNo.doBiz(request);

        log.info("查询待销账账号结束===开始打包上传文件");
        //批量上传文件名
        String fileName = paymentInfos.get(0).getBankBatchSeqId() + ".txt";

        String fileContent = PayPacker.packUploadFileContentStr(paymentInfos);

        log.info("打包上传文件成功内容为: " + fileContent);
        FileUpload fileUpload = new FileUpload();
        fileUpload.setFileContent(fileContent);
        fileUpload.doBiz(fileName);

        log.info("调用代理程序上传文件结束===开始发送文件确认请求");

        // The confirmation goes to the uploadFile endpoint, not to the payment URI set in
        // getConnectionFactory.
        String uploadHead = getUploadFilePackHead("uploadFile", fileName, paymentInfos.get(0).getBankBatchSeqId());

        String bankFileName = "";
        try {
            String resp = CEB_DCFileUtils.sendAndRecvMsg("", uploadHead, "");
            bankFileName = PayPacker.parserBatchPayUploadFile(paymentInfos, resp);
        } catch (Exception e) {
            throw new EBServiceException(ResManager.loadKDString("上传文件请求异常。","NewBatchIndividualPayImpl_1","ebg-aqap-banks-ceb-dc"));
        }
        // An empty file name from the bank stops the payment here, before the payment request is
        // built.
        if (StringUtils.isEmpty(bankFileName)){
            throw new EBServiceException(ResManager.loadKDString("获取的银行文件名称为空,付款中断","NewBatchIndividualPayImpl_2","ebg-aqap-banks-ceb-dc"));
        }
        log.info("文件确认结束===开始专属代发确认");

        return packBatchPay(paymentInfos, bankFileName);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        parserBatchPayAcceptInfo(request.getPaymentInfos(), responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public ConnectionFactory getConnectionFactory() {
        // Takes the inherited factory and replaces only its URI with the payment endpoint, which
        // carries the configured password and Sigdata=1.
        ConnectionFactory factory = super.getConnectionFactory();
        StringBuilder builder = new StringBuilder();
        builder.append("/ent/b2e005026.do")
                .append("?userPassword=").append(RequestContextUtils.getBankParameterValue("UserPassword"))
                .append("&Sigdata=").append("1");
        factory.setUri(builder.toString());
        return factory;
    }

    private static String packBatchPay(List<PaymentInfo> paymentInfos, String fileName) throws EBServiceException {

        // The system header comes from the first payment, so the batch is treated as sharing one
        // payer account.
        Element rootElement = BatchPayerInfos.createSysHeader(paymentInfos.get(0), "b2e005026", false);

        Element transContentElement = JDomUtils.addChild(rootElement, "TransContent");
        Element reqDataElement = JDomUtils.addChild(transContentElement, "ReqData");

        JDomUtils.addChild(reqDataElement, "ClientPatchID", paymentInfos.get(0).getBankBatchSeqId());


        JDomUtils.addChild(reqDataElement, "IssuAcNo", paymentInfos.get(0).getAccNo());
        JDomUtils.addChild(reqDataElement, "Amount", getTotalAmount(paymentInfos));
        // TotalPathes holds the number of payments in the batch, e.g. "3" for three entries.
        JDomUtils.addChild(reqDataElement, "TotalPathes", "" + paymentInfos.size());
        JDomUtils.addChild(reqDataElement, "DealMode", "1");

        JDomUtils.addChild(reqDataElement, "FileName", fileName);

        JDomUtils.addChild(reqDataElement, "DealDate", DateHelper.currentDate());
        JDomUtils.addChild(reqDataElement, "IsCheckUser", "0");
        JDomUtils.addChild(reqDataElement, "ProtocolNum", BankBusinessConfig.getProtocolNum(paymentInfos.get(0).getAccNo()));
        JDomUtils.addChild(reqDataElement, "Flag", "3");
        //待销账账号
        String xzAccountNo = RequestContextUtils.getRunningParam("XZAccountNo");
        for (PaymentInfo paymentInfo : paymentInfos) {
            paymentInfo.setBiz("xzAccountNo", xzAccountNo);
        }
        JDomUtils.addChild(reqDataElement, "AccountOffNo", xzAccountNo);

        String xmlMsg = JDomUtils.root2String(rootElement, RequestContextUtils.getCharset());
        return xmlMsg;
    }

    /**
     * 获取总金额
     */
    public static String getTotalAmount(List<PaymentInfo> paymentInfos) {
        // Adding to a scale-1 zero keeps the larger scale, so 10.50 plus 3 gives "13.50", and an
        // empty list gives "0.0".
        BigDecimal bigDecimal = new BigDecimal("0.0");
        for (PaymentInfo info : paymentInfos) {
            bigDecimal = bigDecimal.add(info.getAmount());
        }
        return bigDecimal.toString();
    }


    private static void parserBatchPayAcceptInfo(List<PaymentInfo> paymentInfos, String rspStr) throws EBServiceException {

        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());

        Namespace namespace = root.getNamespace();

        // A non-empty error element marks the whole batch UNKNOWN with that text, and TransContent
        // is then not read.
        String error = root.getChildTextTrim("error", namespace);
        if (!StringUtils.isEmpty(error)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", "", error);
            return;
        }
        Element TransContent = root.getChild("TransContent", namespace);

        String ReturnCode = TransContent.getChildTextTrim("ReturnCode", namespace);
        String ReturnMsg = TransContent.getChildTextTrim("ReturnMsg", namespace);

        // Only a "0000" return code, in any letter case, marks all payments SUBMITED; any other
        // code leaves them UNKNOWN, with the bank's code and message kept.
        if ("0000".equalsIgnoreCase(ReturnCode)){
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,"",ReturnCode,ReturnMsg);
        }else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,"",ReturnCode,ReturnMsg);
        }
    }


    /**
     * Builds the relative URI for the file-confirmation call, e.g.
     * "/ent/uploadFile.do?userPassword=…&transcode=b2e005026&fileName=B001.txt&ClientPatchID=B001".
     */
    private static String getUploadFilePackHead(String bizUrl, String fileName, String clientPathID) throws EBServiceException {
        StringBuilder sb = new StringBuilder();

        sb.append("/ent/");
        sb.append(bizUrl);
        sb.append(".do");
        sb.append('?');

        sb.append("userPassword=");
        sb.append(RequestContextUtils.getBankParameterValue("UserPassword"));
        sb.append("&transcode=");
        sb.append("b2e005026");
        sb.append("&fileName=");
        sb.append(fileName);
        sb.append("&ClientPatchID=");
        sb.append(clientPathID);

        return sb.toString();

    }


}
