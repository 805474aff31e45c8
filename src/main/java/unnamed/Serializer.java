package unnamed;

import java.io.IOException;

/**
 * Object를 바이트배열로바꿈
 */
public interface Serializer<T> {
	/**
	 * Object를 바이트배열로바꿈
	 */
	byte[] toBytes(T object) throws IOException;
}
