/*
 * Unchecked exception for e-voucher processing, so callers need not declare it; each of its four
 * constructors hands the message and cause straight to RuntimeException.
 */
package verifier.util;

/**
 * 电子凭证异常类
 */
public class EVoucherException extends RuntimeException
{

    private static final long serialVersionUID = -4393332744460004168L;

    public EVoucherException()
    {
        super();
    }

    public EVoucherException(String msg)
    {
        super(msg);
    }

    public EVoucherException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public EVoucherException(Throwable cause)
    {
        super(cause);
    }
    
}
