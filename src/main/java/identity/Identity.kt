/*
 * Checks a JSON Web Token's signature against an RSA public key built in the code, and keeps the
 * subject claim of tokens that pass. The constructor is private, so parse is the only way to get
 * an Identity. Each rejected case is logged at debug level and returns null.
 */
package identity

import android.util.Base64
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import notifications.Logger
import io.jsonwebtoken.Claims
import io.jsonwebtoken.JwtException
import io.jsonwebtoken.Jwts

internal class Identity private constructor(jwt: String, val subject: String) {

    companion object {
        private val name = "Identity"

        /**
         * Returns null for a blank token, an empty subject, or when JwtException is thrown; any other
         * exception, such as a failed Claims cast, reaches the caller.
         */
        fun parse(jwt: String?): Identity? {
            // This check runs before any key or parsing work, so a whitespace-only token such as "
            // " is rejected without calling the JWT library.
            if (jwt.isNullOrBlank()) {
                Logger.instance.debug(name, "Jwt empty or null")
                return null
            }

            return try {
                // RSA public key used to verify the token signature
                val key = KeyFactory.getInstance("RSA")
                    .generatePublic(
                        X509EncodedKeySpec(
                            Base64.decode(
                                "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEA3pchSNCYzsXYat83xsVngapqOZ3BNNelJK7xXLUbgAS9mynwO0ZfAjA/tsOqdTBzDyxMp7Bh6kqpgisRYR9sqvszmyKICfhYq0hzauDeIiiGMedsvnYr2flSo3WD4TM4NbjR4hPGollgtx0l1drg294y5dXH9SyuE6kFwN3w/TlWm5Jr/wjC+TIyW3+HEvzWtmdkSgQq/BPLsWd4ZRwx/IqU4h3XsoiMUxY0JE6pDbc/Ji7Ii41kifGNWsX05/gahXqt5iUOfUvEL4geFHeIm+qNbXgQXocYdqA3FarwU6QE0ZgqayGFbIa6BfFMyBSdbCMUARj21qR+pZ47RQAfjGwP2X1DYck+0GnogyM/OgzWpsT/tR7cYOEZYHEA2rA/RgqsWXnXQwbWmwVThvKJLWI+QAfjsO6Hg75ih7wFmF4OOA7YNnlt3OCBK46uGVPdolQWPwnMF0rF6YwMiDxWkeoVc4x9pPPf6Gc9AlPzKSR7y4/RIb14RhoyR7K3ms+0nUgZl8juyc8WhOZmBWHi/eCqmAY6gZAmrUsaXQqM4us8j7BosGx4/s6kl2RTK2AznIBEpkEFVaYEjs0/Rx40S3mmTSG5HuV0EPLGG9ip4qVEfCHStUoKunjJIJrH2VHSyjNQVfs3p52DFY1lV64Dah+fFrWITIscPRqi0jPAlUMCAwEAAQ==",
                                Base64.DEFAULT
                            )
                        )
                    ) as RSAPublicKey
                // parseClaimsJws checks the signature with the key. In jjwt, an expired or badly
                // formed token throws a subclass of JwtException, which the catch below turns into
                // null.
                val jwtClaims = Jwts.parser().setSigningKey(key).parseClaimsJws(jwt)
                val subject = (jwtClaims.body as Claims).subject

                if (subject.isNullOrEmpty()) {
                    // This log message is the same as the blank-token one, so the log alone cannot
                    // tell an empty subject from an empty token.
                    Logger.instance.debug(name, "Jwt empty or null")
                    return null
                }
                Identity(jwt, subject)
            } catch (e: JwtException) {
                // Only the exception's message is logged. The token itself is not.
                Logger.instance.debug(name, "Jwt invalid: ${e.localizedMessage}")
                null
            }
        }
    }
}
