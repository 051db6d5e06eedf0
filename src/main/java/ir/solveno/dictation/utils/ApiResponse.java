package ir.solveno.dictation.utils;

import java.util.List;

/**
 * The JSON body of a server answer (mostly an error): fields that are absent stay null.
 */
public class ApiResponse {
    private String code;
    private String detail;
    private String message;
    private List<Message> messages;

    public String getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }

    public String getMessage() {
        return message;
    }

    public List<Message> getMessages() {
        return messages;
    }

    /**
     * One item of "messages", as the token errors carry them.
     */
    public static class Message {
        private String token_class;
        private String token_type;
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
