/* Stand-in for AutoDispose's AutoDisposeViewModel recipe (autodispose2.recipes), a sample class that was
 * never published. A ViewModel that is a ScopeProvider (AutoDispose 1.x, as the app uses it): its scope
 * ends when the ViewModel is cleared. */
package autodispose2.recipes;

import androidx.lifecycle.ViewModel;
import com.uber.autodispose.ScopeProvider;
import io.reactivex.CompletableSource;
import io.reactivex.subjects.CompletableSubject;

public abstract class AutoDisposeViewModel extends ViewModel implements ScopeProvider {
    private final CompletableSubject cleared = CompletableSubject.create();

    @Override
    public CompletableSource requestScope() {
        return cleared;
    }

    @Override
    protected void onCleared() {
        cleared.onComplete();
    }
}
