/*
 * Applies a salary batch query reply to the individual payments. A successful reply is first
 * unzipped when its ZipFlag is "1". Each returned record is then matched to a payment by
 * ErpSerialNo, the detail sequence id that PayPacker sent, and the record's result code sets that
 * payment's state. An unsuccessful reply marks every payment in the array unknown, using the
 * reply's return code and message.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.salary;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.icbc.api.response.MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseV1;

import java.io.IOException;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.PackerUtils;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.log.EBGLogger;

public class QueryPayParser {

    public static void parse(PaymentInfo[] paymentInfos, MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseV1 response) throws IOException {
        EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayParser.class);
        int code = response.getReturnCode();
        String msg = response.getReturnMsg();

        if (response.isSuccess()) {
            // Unzipping round-trips the response through a fastjson JSONObject: PackerUtils.unzip
            // works on that object and the response is rebuilt from it, so getRd afterwards reads
            // the unzipped records.
            if ("1".equals(response.getZipFlag())){
                logger.info("开始对返回报文进行解压");
                JSONObject jsonObject =
                        (JSONObject) JSON.toJSON(response);
                PackerUtils.unzip(jsonObject);
                response =
                        JSON.toJavaObject(jsonObject, MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseV1.class);
                logger.info("解压后的返回报文==="+jsonObject);
            }
            List<MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseV1.MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseRdV1> rds = response.getRd();

            for (MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseV1.MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseRdV1
                    rd : rds) {
                String seqno = rd.getErpSerialNo();
                // Records with no matching payment are skipped, and payments without a record keep
                // the state they already had.
                PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, seqno);
                if (null == paymentInfo)
                    continue;
                String result = rd.getResult();
                String retmsg = rd.getInstrRetMsg();
                String retcode = rd.getInstrRetCode();
                // Result "7" means success, "6" or "8" failure, and "0" to "5", "9" or "13" still
                // processing (SUBMITED); anything else is unknown. For example, a record with
                // result "8" marks its payment FAIL with the record's InstrRetCode and
                // InstrRetMsg.
                if ("7".equals(result))
                    EBGBusinessUtils.setPaymentState(
                            paymentInfo,
                            PaymentState.SUCCESS,
                            ResManager.loadKDString(
                                    "交易成功",
                                    "QueryPayParser_0",
                                    "ebg-aqap-banks-icbc-opa"
                            ),
                            retcode,
                            retmsg);
                else if ("6".equals(result) || "8".equals(result))
                    EBGBusinessUtils.setPaymentState(
                            paymentInfo,
                            PaymentState.FAIL,
                            ResManager.loadKDString(
                                    "交易失败",
                                    "QueryPayParser_1",
                                    "ebg-aqap-banks-icbc-opa"
                            ),
                            retcode,
                            retmsg);
                else if ("9".equals(result)||"0".equals(result)||"1".equals(result)||"2".equals(result)||"3".equals(result)||"4".equals(result)||"5".equals(result)||"13".equals(result))
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "QueryPayParser_2", "ebg-aqap-banks-icbc-opa"), retcode, retmsg);
                else
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("状态未知", "QueryPayParser_3", "ebg-aqap-banks-icbc-opa"), retcode + "", retmsg);

            }
        } else
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("状态未知", "QueryPayParser_3", "ebg-aqap-banks-icbc-opa"), code + "", msg);
    }

}
