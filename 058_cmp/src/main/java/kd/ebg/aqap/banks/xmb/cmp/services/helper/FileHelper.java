/*
 * Turns a batch of payments into rows of a JSON array, Base64-encodes that text as UTF-8 and hands
 * it to FileUpload under a name built from the first payment's bank batch sequence id. It returns
 * that same name so the caller can refer to the uploaded file.
 */
package kd.ebg.aqap.banks.xmb.cmp.services.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.banks.xmb.cmp.services.proxy.FileUpload;
import kd.ebg.aqap.common.model.PaymentInfo;

import org.springframework.util.Base64Utils;

public class FileHelper {
    public static String sendFileToProxy(PaymentInfo[] paymentInfos) {
        // Only the first payment's batch id names the file, so all entries are taken to belong to
        // one batch; an empty array throws here.
        String fileName = paymentInfos[0].getBankBatchSeqId() + "batchPay.xlsx";
        List<Map<String, String>> cellValues = new LinkedList<>();
        for (PaymentInfo info : paymentInfos) {
            // Keys "0" to "4" are column positions in a row, and column "3" is always left blank.
            Map<String, String> cell = new HashMap<>(16);
            cell.put("0", info.getIncomeAccNo());
            cell.put("1", info.getIncomeAccName());
            cell.put("2", info.getAmount().toString());
            cell.put("3", "");
            cell.put("4", info.getExplanation());
            cellValues.add(cell);
        }
        FileUpload fileUpload = new FileUpload();
        String content = JSONArray.parseArray(JSON.toJSONString(cellValues)).toString();
        String encode = Base64Utils.encodeToString(content.getBytes(StandardCharsets.UTF_8));
        fileUpload.setFileContent(encode);
        fileUpload.doBiz(fileName);
        return fileName;
    }
}
