/*
 * Builds the status query for a submitted salary batch from the serial number that PayParser
 * stored on the payments. Only the first payment is read, and an empty serial number stops the
 * query with an unknown-payment exception before any field is set.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.salary;

import com.icbc.api.request.MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestV1;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

class QueryPayPacker {

    public static MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestV1.MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestBizV1 packer(
            PaymentInfo[] paymentInfos
    ) {
        MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestV1.MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestBizV1
                bizContent = new MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestV1.MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestBizV1();

        // The Date is captured once so TranDate and TranTime agree.
        Date date = new Date();
        String serial_no = PaymentInfoSysFiled.get(paymentInfos[0], "serial_no");
        if (StringUtils.isEmpty(serial_no))
            throw EBExceiptionUtil.payUnknownException(ResManager.loadKDString(
                    "付款流水号serial_no为空。",
                    "QueryPayPacker_0",
                    "ebg-aqap-banks-icbc-opa"

            ));
        bizContent.setTransCode("QPAYPER");
        bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));
        bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
        bizContent.setLanguage("zh_CN");
        // The query gets a freshly generated sequence of its own rather than the batch sequence
        // id, while QrySerialNo points the bank at the submitted batch.
        bizContent.setfSeqNo(Sequence.gen18Sequence());
        bizContent.setQrySerialNo(serial_no);
        return bizContent;
    }
}
