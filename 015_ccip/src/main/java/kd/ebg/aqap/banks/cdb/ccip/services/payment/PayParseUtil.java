/*
 * Converts bank result elements into a map from our serial number (CstPty_Py_Jrnl_No) to a
 * CDBBankResponse whose flags encode the result code; an empty list gives an empty map.
 */
package kd.ebg.aqap.banks.cdb.ccip.services.payment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.banks.cdb.ccip.common.CDBBankResponse;
import kd.ebg.aqap.banks.cdb.ccip.util.JDomExtUtils;

import org.jdom2.Element;

public class PayParseUtil {


    /**
     * 解析 后 所有交易状态
     */
    public static Map<String, CDBBankResponse> getParseredPayStatus(List<Element> reslutList) {
        Map<String, CDBBankResponse> parseredMap = new HashMap<>(16);
        for (Element node : reslutList) {
            String sequence = JDomExtUtils.getChildText(node, "CstPty_Py_Jrnl_No");//我方交易流水号
            String resultCode = JDomExtUtils.getChildText(node, "CshMgt_Txn_Rslt_Cd");
            String errorMsg = JDomExtUtils.getChildText(node, "Err_Inf");
            String errorCode = JDomExtUtils.getChildText(node, "CshMgt_Err_Cd");

            // Error text fills both the bank message and the response message, with CshMgt_Err_Cd
            // as the response code.
            CDBBankResponse response = new CDBBankResponse();
            response.setBankMsg(errorMsg);
            response.setResponseCode(errorCode);
            response.setResponseMessage(errorMsg);
            // At most one flag is true: code 1 sets success, 3 sets submitted, any code other than
            // 1, 2 or 3 sets unknown, and 2 leaves all three false.
            if ("1".equals(resultCode)) {//成功
                response.setSuccess(true);
                response.setUnkown(false);
                response.setSubmited(false);
            } else if ("2".equals(resultCode)) {//失败
                response.setSuccess(false);
                response.setUnkown(false);
                response.setSubmited(false);
            } else if ("3".equals(resultCode)) {//处理中
                response.setSubmited(true);
                response.setUnkown(false);
                response.setSuccess(false);
            } else {//未知
                response.setUnkown(true);
                response.setSuccess(false);
                response.setSubmited(false);
            }
            // A repeated serial number overwrites the earlier entry, so the last element wins.
            parseredMap.put(sequence, response);
        }
        return parseredMap;
    }
}
