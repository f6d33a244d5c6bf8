package kd.ebg.aqap.banks.bsz.dc.services.interfaces;

/**
 * One trade of the bank's open API: builds the request root from the business request, reads the
 * answer root from the answer text, and turns the answer into the business result.
 *
 * @param <S> request root
 * @param <R> answer root
 * @param <Q> business request
 * @param <A> business result
 */
public interface IMiniService<S, R, Q, A> {

    S getSendRoot(Q request) throws Exception;

    R getrecvRoot(String rspStr);

    A recvStrategy(R root, Q request) throws Exception;

    String getTransCode();
}
