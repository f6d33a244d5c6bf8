package kd.ebg.aqap.proxy.oversea.bank;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.time.LocalDateTime;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.utils.GetKeyStoreHelper;
import kd.ebg.aqap.proxy.oversea.utils.OverseaSftpClient;
import kd.ebg.aqap.proxy.oversea.utils.PgpHelper;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

import org.apache.commons.io.IOUtils;

/**
 * Payment by file for the banks reached over SFTP: the subclass packs the payment file and names
 * it, this class puts it in the bank's upload folder (encrypted to the bank's PGP key
 * bank_pgp_public_key, with ".pgp" added to its name, when is_need_pgp is "true"). The bank answers
 * later in ACK files, which the oversea job reads, so a file put there leaves the payments SUBMITED.
 */
public abstract class AbstractOverseaPayImpl extends AbstractPayImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractOverseaPayImpl.class);

    /** The name the payment file gets in the bank's upload folder. */
    protected abstract String getPayFileName(BankPayRequest bankPayRequest);

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        String content = pack(request);
        String fileName = getPayFileName(request);
        byte[] bytes = content.getBytes(Charset.forName(RequestContextUtils.getCharset()));
        if ("true".equalsIgnoreCase(RequestContextUtils.getBankParameterValue("is_need_pgp"))) {
            try {
                ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
                PgpHelper.getInstance().encryptStream(encrypted, fileName, bytes, IOUtils.toInputStream(
                        GetKeyStoreHelper.getPgpPublicKey("bank_pgp_public_key"), RequestContextUtils.getCharset()));
                bytes = encrypted.toByteArray();
                fileName = fileName + ".pgp";
            } catch (Exception e) {
                throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("付款文件PGP加密失败：%1$s",
                        "AbstractOverseaPayImpl_0", "ebg-aqap-proxy"), e.getMessage()), e);
            }
        }
        OverseaSftpClient sftp;
        try {
            sftp = OverseaSftpClient.connect();
        } catch (Exception e) {
            // Nothing reached the bank: the payment failed.
            throw EBExceiptionUtil.payFailException(e.getMessage(), e);
        }
        try {
            sftp.upload(OverseaSftpClient.uploadPath(), fileName, bytes);
        } catch (Exception e) {
            // Part of the file may have reached the bank: its ACK decides.
            throw EBExceiptionUtil.payUnknownException(e.getMessage(), e);
        } finally {
            sftp.close();
        }
        logger.info("付款文件已上传：" + fileName);
        LocalDateTime now = LocalDateTime.now();
        for (PaymentInfo info : paymentInfos) {
            info.setSubmitSuccessTime(now);
        }
        EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                ResManager.loadKDString("付款文件已提交银行", "AbstractOverseaPayImpl_1", "ebg-aqap-proxy"), "", fileName);
        return new EBBankPayResponse(paymentInfos);
    }

    /** The bank answers in ACK files, not on the connection: nothing to parse here. */
    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        return null;
    }
}
