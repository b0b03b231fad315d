package enemies;

import assets.Assets;

class ArmoredWalkAction extends Actor.TimedAction {
    final ArmoredFrog armored;
    final game.GameWorld world;
    ArmoredWalkAction(ArmoredFrog frog, String animation, float speed, game.GameWorld world) {
        // TimedAction is an inner class of Actor, so it needs the frog as its enclosing instance.
        frog.super( animation, speed );
        this.armored= frog;
        this.world = world;
    }
    @Override
    public void onTick() {
        // Plays a random walk sound at this frog's position on each tick.
        int i=com.badlogic.gdx.math.MathUtils.random.nextInt( Assets.instance.walkSounds.length );
        world.playSound( Assets.instance.walkSounds[i], armored.collider.position  );
    }
}
