package enemies;

import assets.Assets;

class FrogWalkAction extends Actor.TimedAction {
    final Frog frog;
    final game.GameWorld world;
    FrogWalkAction(Frog frog, String animation, float speed, game.GameWorld world) {
        // TimedAction is an inner class of Actor, so it needs the frog as its enclosing instance.
        frog.super( animation, speed );
        this.frog= frog;
        this.world = world;
    }
    @Override
    public void onTick() {
        // Plays a random walk sound at the frog's position on each tick.
        int i=com.badlogic.gdx.math.MathUtils.random.nextInt( Assets.instance.walkSounds.length );
        world.playSound( Assets.instance.walkSounds[i], frog.collider.position  );
    }
}
