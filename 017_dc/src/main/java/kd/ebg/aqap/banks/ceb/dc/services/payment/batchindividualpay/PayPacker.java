package kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ceb.dc.utils.BankUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * The payroll upload file and the bank's reply to its confirmation.
 */
public class PayPacker {

    /** Field separator of the upload file; every field, the last too, ends with one. */
    public static final String SEPARATOR = "|";
    public static final String LINE_SEPARATOR = "\n";

    /**
     * One line per payment: bank detail sequence ID, payee account, payee name, amount, usage
     * (mapped by BankUtils.convert), explanation.
     */
    public static String packUploadFileContentStr(List<PaymentInfo> paymentInfos) {
        StringBuilder sb = new StringBuilder();
        for (PaymentInfo info : paymentInfos) {
            sb.append(info.getBankDetailSeqId()).append(SEPARATOR);
            sb.append(info.getIncomeAccNo()).append(SEPARATOR);
            sb.append(info.getIncomeAccName()).append(SEPARATOR);
            sb.append(info.getAmount().toString()).append(SEPARATOR);
            sb.append(BankUtils.convert(info)).append(SEPARATOR);
            sb.append(StringUtils.isEmpty(info.getExplanation()) ? "" : info.getExplanation()).append(SEPARATOR);
            sb.append(LINE_SEPARATOR);
        }
        return sb.toString();
    }

    /**
     * Reads the confirmation of an uploaded file and returns the bank's file name, or "" when the
     * reply carries none. A top-level error or a code other than 0000 throws.
     */
    public static String parserBatchPayUploadFile(List<PaymentInfo> paymentInfos, String rspStr) throws EBServiceException {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Namespace namespace = root.getNamespace();
        String error = root.getChildTextTrim("error", namespace);
        if (!StringUtils.isEmpty(error)) {
            throw new EBServiceException(String.format(ResManager.loadKDString("文件确认失败：%s", "PayPacker_0", "ebg-aqap-banks-ceb-dc"), error));
        }
        Element transContent = root.getChild("TransContent", namespace);
        String returnCode = transContent.getChildTextTrim("ReturnCode", namespace);
        String returnMsg = transContent.getChildTextTrim("ReturnMsg", namespace);
        if (!"0000".equalsIgnoreCase(returnCode)) {
            throw new EBServiceException(String.format(ResManager.loadKDString("文件确认失败：%1$s %2$s", "PayPacker_1", "ebg-aqap-banks-ceb-dc"), returnCode, returnMsg));
        }
        Element respData = transContent.getChild("RespData", namespace);
        String fileName = respData == null ? null : respData.getChildTextTrim("FileName", namespace);
        return fileName == null ? "" : fileName;
    }
}
