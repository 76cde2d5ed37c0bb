package sdk.internal.core.oaid;

/**
 * OAID回调标记接口。
 */
public interface OaidCallback {
}
