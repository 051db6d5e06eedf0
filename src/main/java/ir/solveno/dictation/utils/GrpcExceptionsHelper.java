package ir.solveno.dictation.utils;

/**
 * The JSON error the speech service puts in a gRPC status description.
 */
public class GrpcExceptionsHelper {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
