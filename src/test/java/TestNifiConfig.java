/*
 * Spring Boot test class with no test methods declared.
 */
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
public class TestNifiConfig {
}
