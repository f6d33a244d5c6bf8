/*
 * Builds the QPAYENT query body that asks ICBC about an earlier PAYENT submission. The submission
 * is identified by the serial number that PayParser stored on the payment.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.company;

import com.icbc.api.request.MybankEnterprisePayQpayentRequestV1;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.TestDateUtil;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

class QueryPayPacker {

    public static MybankEnterprisePayQpayentRequestV1.MybankEnterprisePayQpayentRequestBizV1 packer(PaymentInfo[] payInfoArr) {
        // 创建请求参数对象
        MybankEnterprisePayQpayentRequestV1.MybankEnterprisePayQpayentRequestBizV1 bizContent = new MybankEnterprisePayQpayentRequestV1.MybankEnterprisePayQpayentRequestBizV1();
        Date now = new Date();
        // Reading only the first payment is enough, since PayParser writes the same serial_no to
        // every payment of a batch and these batches hold one payment.
        String serial_no = PaymentInfoSysFiled.get(payInfoArr[0], "serial_no");
        // With no serial number there is nothing to query, so this throws a pay-unknown exception
        // instead of building a request.
        if(StringUtils.isEmpty(serial_no)){
            throw EBExceiptionUtil.payUnknownException(ResManager.loadKDString("付款流水号serial_no为空。", "QueryPayPacker_0", "ebg-aqap-banks-icbc-opa", new Object[0]));
        }
        bizContent.setTransCode("QPAYENT");
        bizContent.setTranDate(TestDateUtil.getDate());
        bizContent.setTranTime(DateTimeUtils.format(now, "HHmmssSSS"));
        bizContent.setLanguage("zh_CN");
        // The query gets its own new sequence from Sequence.gen18Sequence rather than reusing the
        // payment's batch sequence.
        bizContent.setfSeqNo(Sequence.gen18Sequence());
        bizContent.setQrySerialNo(serial_no);
        return bizContent;
    }
}
