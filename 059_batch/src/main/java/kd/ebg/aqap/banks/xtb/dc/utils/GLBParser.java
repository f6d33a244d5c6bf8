package kd.ebg.aqap.banks.xtb.dc.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;

import org.jdom2.Element;

/**
 * Reads the bank front's answers: the head's ret_code ("0000" is success) and ret_info, and the
 * record lists (field_num column names, then record_num records of field_num values, '|'-joined).
 */
public class GLBParser {

    public static BankResponse parseHeader(Element head) {
        if (head == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回报文缺少head节点。", "GLBParser_0", "ebg-aqap-banks-xtb-dc", new Object[0]));
        }
        BankResponse response = new BankResponse();
        response.setResponseCode(head.getChildTextTrim("ret_code"));
        response.setResponseMessage(head.getChildTextTrim("ret_info"));
        return response;
    }

    /**
     * The records, without the column names; empty values kept in place. Fewer values than the
     * counts promise give fewer rows.
     */
    public static String[][] parseMFS(String content, int recordNum, int fieldNum) {
        if (content == null || fieldNum <= 0 || recordNum <= 0) {
            return new String[0][0];
        }
        String[] values = content.trim().split("\\|", -1);
        int rows = Math.max(0, Math.min(recordNum, values.length / fieldNum - 1));
        String[][] result = new String[rows][fieldNum];
        for (int i = 0; i < rows; i++) {
            System.arraycopy(values, (i + 1) * fieldNum, result[i], 0, fieldNum);
        }
        return result;
    }
}
