/*
 * Replaces class_338's message list field_2061 with a ChildList that wraps it, whose emitter is an
 * ExecutorSubjectWriter built from the client and RenderMatrices::isOnRenderThread. The
 * constructor sets this up at TAIL, and getObservableList wraps the field again if it is later
 * found holding a plain list, keeping that list as the backing store.
 * feather$getObservableMessages hands out views mapped through ChatMessageWrapper. Disposing the
 * shared CompositeDisposable through close or dawn$closeMessageSource disposes everything
 * registered in it.
 */
package net.selvotro.feather.mixin.client;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.feather.ChatMessageWrapper;
import net.selvotro.feather.ExecutorSubjectWriter;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.ChatMessage;
import net.selvotro.feather.ChildList;
import net.selvotro.feather.ObservableMessageSource;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the chat list with an ChildList so changes to it can be watched. Every mapped view
 * handed out here is registered in one shared disposal set.
 */
@Mixin(class_338.class)
public abstract class ObservableChatMessagesMixin implements ObservableMessageSource {

  @Shadow
  @Final
  @Mutable
  public List<class_303> field_2061;

  /**
   * Once disposed, a CompositeDisposable disposes anything later added to it at once, so views
   * mapped after close are disposed as soon as they are registered.
   */
  @Unique private final CompositeDisposable disposables = new CompositeDisposable();

  @Override
  public void close() {
    dawn$closeMessageSource();
  }

  @Override
  public void dawn$closeMessageSource() {
    this.disposables.dispose();
  }

  @Inject(method = "<init>", at = @At("TAIL"))
  private void initObservableMessages(class_310 client, CallbackInfo ci) {
    // The list assigned by the vanilla constructor is discarded, and a new empty one is wrapped in
    // its place.
    this.field_2061 = createObservableList(client, new ArrayList<>());
  }

  @Override
  public ChildList<ChatMessage> feather$getObservableMessages() {
    return this.getObservableList().mapView(ChatMessageWrapper::new, this.disposables);
  }

  @Unique
  private ChildList<class_303> getObservableList() {
    List<class_303> current = this.field_2061;
    // Returning the existing wrapper keeps one ChildList and one emitter per chat.
    if (current instanceof ChildList) {
      return (ChildList<class_303>) current;
    }

    // Here the client comes from class_310.method_1551, because no constructor argument is
    // available.
    ChildList<class_303> observableList =
        createObservableList(class_310.method_1551(), current);
    this.field_2061 = observableList;
    return observableList;
  }

  @Unique
  private static ChildList<class_303> createObservableList(
      class_310 client, List<class_303> backingList) {
    ChildList<class_303> observableList = new ChildList<>(backingList);
    observableList.setEmitter(new ExecutorSubjectWriter(client, RenderMatrices::isOnRenderThread));
    return observableList;
  }
}
