package lornevia.theme;

public class ApiResult<T> {
    int statusCode;
    T body;

    public ApiResult(int statusCode, T body){
        this.statusCode = statusCode;
        this.body = body;
    }

    public boolean isSuccess(){
        return statusCode >= 200 && statusCode < 300;
    }
}
